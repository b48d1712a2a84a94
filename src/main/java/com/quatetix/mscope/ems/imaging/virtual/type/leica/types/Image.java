package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** One image of a Leica SCN collection (the macro image or a scanned region). */
public interface Image {

    String getName();

    String getCreationDate();

    DeviceInfo getDevice();

    Pixels getPixels();

    ViewInfo getView();

    ScanSettings getScanSettings();
}
