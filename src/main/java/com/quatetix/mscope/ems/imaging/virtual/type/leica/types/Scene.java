package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** The root of a Leica SCN document: the slide's image collection. */
public interface Scene {

    ImageCollection getCollection();

    String getUuid();
}
