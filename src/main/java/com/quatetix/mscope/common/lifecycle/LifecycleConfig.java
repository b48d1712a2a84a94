package com.quatetix.mscope.common.lifecycle;

/**
 * The settings that a lifecycle hands to each of its plugins.
 */
public interface LifecycleConfig {
}
