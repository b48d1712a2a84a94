package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** Where a Leica SCN image lies on the slide (offset and size, in nanometres). */
public interface ViewInfo {

    int getSizeX();

    /** The height of the view. */
    int getSizeY();

    int getOffsetX();

    int getOffsetY();
}
