package com.quatetix.mscope.common;

/**
 * An item known by a key that is unique among its siblings.
 */
public interface ItemBase {

    String getKey();
}
