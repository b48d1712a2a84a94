package com.quatetix.mscope.media.comm.client.service.attributes;

/**
 * Constants of the attribute service.
 */
public final class AttributesConstants {

    /**
     * What the user may do with the attributes of a media.
     */
    public enum Permission {
        READ, UPDATE
    }

    private AttributesConstants() {
    }
}
