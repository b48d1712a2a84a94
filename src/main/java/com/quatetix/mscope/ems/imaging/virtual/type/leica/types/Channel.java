package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** A channel of a Leica SCN scan (its index in the pixel dimensions, name and display colour). */
public interface Channel {

    int getIndex();

    String getName();

    /** The display colour as 0xRRGGBB. */
    int getRgb();
}
