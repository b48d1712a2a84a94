package com.quatetix.mscope.ems.imaging.virtual.type.svs;

import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffTile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.ByteArrayOutputStream;

// fake up a JP2 file around a tile chunk
//=============================================================================
public class SVSJP2Writer extends TiffTile
{
    private static byte  jpegMarkerPrefix = (byte)0xFF;
    private final SVSJP2Type jp2Type;

    public SVSJP2Writer(java.awt.Rectangle  tileRect,
                        java.util.List<java.lang.Long> imageOffset,
                        java.util.List<java.lang.Long> imageByteCount,
                        com.quatetix.mscope.imaging.tile.TileIndex tileIndex,
                        byte[] compressedData,
                        TIFFDirectory2GB  directory,
                        com.sun.media.jai.codec.SeekableStream  mainStream,
                        SVSJP2Type jp2Type)
    {
        super(tileRect, imageOffset, imageByteCount, tileIndex, compressedData, directory, mainStream);
        this.jp2Type = jp2Type;
    }

    /**
     * get a tile's compressed data.
     * This routine adds a JP2000 header to the Aperio chunks, which are raw
     */
    @Override
    public byte[] getRawData()
        throws  java.io.IOException
    {
        byte[]  jp2Data = super.getRawData();

        // Each box is written as a big-endian 4-byte length and a 4-byte type ahead of the tile's
        // codestream, so a single tile reads as a standalone JP2 file.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        /* Add JP2 signature box */
        bos.write(new byte[] {0, 0, 0, 12});                                                      // LBox
        bos.write(VirtualImageUtils.toBigEndianBytes(1783636000));    // type 'jP  '
        bos.write(new byte[] {0x0D, 0x0A, (byte) VirtualImageUtils.toSignedByte(0x87), 0x0A});             // DR

        /* Add FileType box */
        bos.write(new byte[] {0, 0, 0, 0x14});                                       // LBox
        bos.write(VirtualImageUtils.toBigEndianBytes(1718909296));                                         // type 'ftyp'
        bos.write("jp2 ".getBytes());                                       // Brand
        bos.write(new byte[] {0, 0, 0, 0});                                           // Min V
        bos.write("jp2 ".getBytes());                                       // CLi

        /* Add JP2H super box */
        bos.write(new byte[] {0, 0, 0, 0x2D});
        bos.write(VirtualImageUtils.toBigEndianBytes(1785737832));    // type 'jp2h'

        /* Add JP2 Image Header box */
        bos.write(new byte[] {0x00, 0x00, 0x00, 0x16});
        bos.write(VirtualImageUtils.toBigEndianBytes(1768449138));    // type 'ihdr'
        bos.write(VirtualImageUtils.toBigEndianBytes(rect.height));
        bos.write(VirtualImageUtils.toBigEndianBytes(rect.width));
        {
        bos.write(new byte[] { 0x00, 0x03 });   // number of components
        // In JP2 the bpc byte holds depth minus one, so 7 means 8 bits per component.
        bos.write(0x07);         // bpc
        }
        bos.write(0x07);         // compression type
        bos.write(0x00);       // colourspace unknown
        bos.write(0x00);       // ipr flag

        /* Add JP2 Color Specification box */
        bos.write(new byte[] { 0x00, 0x00, 0x00, 0x0F});               // LBox
        bos.write(VirtualImageUtils.toBigEndianBytes(1668246642));   // type 'colr'
        bos.write(0x01);         // METH
        bos.write(0x00);         // PREC
        bos.write(0x00);         // APPROX

        bos.write(new byte[] {0, 0, 0, jp2Type.getColorSpace()}); // enumerated colourspace

        /* jp2c box header */
        bos.write(new byte[] {0, 0, 0, 0x00});
        bos.write(VirtualImageUtils.toBigEndianBytes(1785737827));   // type 'jp2c'

        // The codestream should start with the SOC marker (FF 4F); otherwise look for it in the first bytes.
        if (jp2Data[0] != jpegMarkerPrefix || jp2Data[1] != (byte)0x4F)
        {
            int i = 1;

            while (i <= 16)
            {
                // search for the SOC marker
                if (jp2Data[i] == jpegMarkerPrefix && jp2Data[i+1] == (byte)0x4F)
                {
                    break;
                }

                i++;
            }

            if (i <= 16)
                bos.write(jp2Data, i, jp2Data.length - i);
            else
                throw new java.io.IOException("Cannot find JPEG2000 codestream in image data.");
        }
        else
        {
            bos.write(jp2Data);
        }

        return bos.toByteArray();
    }
}
