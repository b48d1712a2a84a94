package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/**
 * One stored resolution of a Leica SCN image: its size, resolution rank (0 = full resolution), z-plane,
 * channel and the TIFF directory (IFD) that holds its pixels.
 */
public interface Dimension {

    int getSizeX();

    int getSizeY();

    int getRank();

    int getZ();

    int getChannel();

    int getIfd();
}
