package com.quatetix.mscope.common;

/**
 * A {@link Destroyable} known by a key.
 */
public interface KeyedDestroyable extends Destroyable, ItemBase {
}
