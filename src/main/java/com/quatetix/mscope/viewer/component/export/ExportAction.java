package com.quatetix.mscope.viewer.component.export;

import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.Destroyable;

/**
 * The actions of the export component: snapshots of a region to a file or the clipboard, printing of the
 * display, native export and image extraction (highlight) of a region, and snapshots of all displays.
 */
public enum ExportAction {
    REGION_SNAPSHOT_FILE, REGION_SNAPSHOT_CLIPBOARD, DISPLAY_PRINT, REGION_NATIVE_EXPORT, REGION_EXTRACTION,
    DISPLAYS_SNAPSHOT_FILE, DISPLAYS_SNAPSHOT_CLIPBOARD;

    /** Saves a snapshot of a selected region to a JPEG file. */
    public static final ActionContext<ExportAction> SNAPSHOT_TO_FILE =
        new SimpleActionContext<ExportAction>(REGION_SNAPSHOT_FILE);

    /** Copies a snapshot of a selected region to the clipboard. */
    public static final ActionContext<ExportAction> SNAPSHOT_TO_CLIPBOARD =
        new SimpleActionContext<ExportAction>(REGION_SNAPSHOT_CLIPBOARD);

    /** Prints the image display. */
    public static final ActionContext<ExportAction> PRINT_SCREEN =
        new SimpleActionContext<ExportAction>(DISPLAY_PRINT);

    /** Downloads a selected region of the original image as TIFF. */
    public static final ActionContext<ExportAction> NATIVE =
        new SimpleActionContext<ExportAction>(REGION_NATIVE_EXPORT);

    /** Extracts a selected region as a new media at the server. */
    public static final ActionContext<ExportAction> HIGHLIGHT =
        new SimpleActionContext<ExportAction>(REGION_EXTRACTION);

    /** Saves a snapshot of all image displays to a JPEG file. */
    public static final ActionContext<ExportAction> SNAPSHOT_ALL_TO_FILE =
        new SimpleActionContext<ExportAction>(DISPLAYS_SNAPSHOT_FILE);

    /** Copies a snapshot of all image displays to the clipboard. */
    public static final ActionContext<ExportAction> SNAPSHOT_ALL_TO_CLIPBOARD =
        new SimpleActionContext<ExportAction>(DISPLAYS_SNAPSHOT_CLIPBOARD);

    /** The actions that each image display offers. */
    @SuppressWarnings("unchecked")
    public static final ActionSet<ExportAction> ALL = new ActionSet<ExportAction>(Destroyable.NONE,
        new ActionEntry<ExportAction>(SNAPSHOT_TO_FILE),
        new ActionEntry<ExportAction>(SNAPSHOT_TO_CLIPBOARD),
        new ActionEntry<ExportAction>(PRINT_SCREEN),
        new ActionEntry<ExportAction>(NATIVE),
        new ActionEntry<ExportAction>(HIGHLIGHT));
}
