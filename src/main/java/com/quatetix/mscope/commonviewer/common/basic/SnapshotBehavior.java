package com.quatetix.mscope.commonviewer.common.basic;

/**
 * How an image display takes part in snapshots of the view.
 */
public enum SnapshotBehavior {
    /** Rendered into snapshots as it is shown. */
    DEFAULT
}
