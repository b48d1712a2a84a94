package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** The collection of images on one slide of a Leica SCN file. */
public interface ImageCollection {

    String getName();

    String getUuid();

    /** The text read from the slide label, may be null. */
    String getOcr();

    Iterable<Image> getImages();

    Iterable<? extends Metadata> getMetadata();
}
