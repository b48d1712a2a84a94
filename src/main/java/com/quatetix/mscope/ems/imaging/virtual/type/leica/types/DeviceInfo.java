package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** The scanner that made a Leica SCN image. */
public interface DeviceInfo {

    String getModel();

    String getVersion();
}
