package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** The pixels of a Leica SCN image: full size and the stored resolutions. */
public interface Pixels {

    int getSizeX();

    int getSizeY();

    Iterable<Dimension> getDimensions();
}
