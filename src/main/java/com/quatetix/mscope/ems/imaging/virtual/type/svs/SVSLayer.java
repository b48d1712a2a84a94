package com.quatetix.mscope.ems.imaging.virtual.type.svs;

import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffTile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Rectangle;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;

/**
 * A layer of an Aperio SVS file whose tiles are raw JPEG 2000 codestreams: each tile is handed out wrapped in a
 * JP2 file of the layer's colour encoding.
 */
public class SVSLayer extends TiffLayer {

    private final SVSJP2Type type;

    public SVSLayer(SeekableStream stream, int index, int directoryIndex, TIFFDirectory2GB directory,
                    ParameterBlock params, SVSJP2Type type) {
        super(stream, index, directoryIndex, directory, params);
        this.type = type;
    }

    @Override
    protected TiffTile createTile(Rectangle rect, List<Long> offsets, List<Long> byteCounts, TileIndex tileIndex,
                                  byte[] data, SeekableStream stream) {
        return new SVSJP2Writer(rect, offsets, byteCounts, tileIndex, data, directory, stream, type);
    }
}
