package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.PhysicalSlideView;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.physical.PhysicalLayerIndex;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * A slide loaded for viewing: its layout, layers, tiles, sub-images and the facts of its file.
 */
public interface VirtualSlide extends SubImageProvider, Closeable {

    String describe(boolean html) throws MScopeException, IOException;

    boolean isLoaded();

    void load() throws MScopeException, IOException;

    String getFormatName() throws MScopeException;

    boolean isTiled();

    String getImageId() throws MScopeException;

    boolean hasAttribute(String name) throws MScopeException;

    List<NamedValue> getAttributes();

    /** The layout of the slide: its images and their layers. */
    PhysicalSlideView getRootLayout();

    PhysicalSlideView getPhysicalLayout();

    PhysicalSlide getLayerAt(PhysicalLayerIndex layerId) throws LevelIndexException;

    Tile getTile(TileIndex tileId) throws LevelIndexException, MScopeException, IOException, TileIndexException;

    File getFile();

    void setFile(File file);

    long getFileSize() throws MScopeException, IOException;

    String getFileName() throws MScopeException;

    long getDataLength() throws MScopeException;

    Date getAcquisitionDate();

    String getMetadata();

    /** Number of layers of image {@code level}. */
    int getLayerScale(int level);

    int getWidth();

    int getHeight();

    int getMagnification();

    double getPixelSpacing();

    /** Drops what was computed from the slide, so that it is computed again. */
    void reset();
}
