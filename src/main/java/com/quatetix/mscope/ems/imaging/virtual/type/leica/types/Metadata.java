package com.quatetix.mscope.ems.imaging.virtual.type.leica.types;

/** A name/value property of a Leica SCN collection. */
public interface Metadata {

    String getName();

    String getValue();
}
