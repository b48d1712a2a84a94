package com.quatetix.mscope.viewer.component.savestate;

import viewer.display.ActionContext;
import viewer.display.EnumGenericContext;
import viewer.display.GenericActionContext;
import viewer.display.SimpleActionContext;

import java.io.File;

import viewer.display.Triple;

/**
 * The actions of the save state component: save and load the viewer state to and from a file or the viewer
 * state service, directly with a value or through a dialog asking for it.
 */
public enum SaveStateAction {
    SAVE_TO_FILE, LOAD_FROM_FILE, SAVE_TO_SERVICE, LOAD_FROM_SERVICE, ASK_AND_SAVE_TO_SERVICE, ASK_AND_SAVE_TO_FILE,
    ASK_AND_LOAD_FROM_FILE;

    /** Saves the viewer state to a file: (file, title, description). */
    public static final GenericActionContext<Triple<File, String, String>, SaveStateAction> SAVE_FILE =
        new EnumGenericContext<>(SAVE_TO_FILE);

    /** Loads the viewer state from a file. */
    public static final GenericActionContext<File, SaveStateAction> LOAD_FILE =
        new EnumGenericContext<>(LOAD_FROM_FILE);

    /** Saves the viewer state to the service: (id of the state to replace or null, title, description). */
    public static final GenericActionContext<Triple<Integer, String, String>, SaveStateAction> SAVE_REMOTE =
        new EnumGenericContext<>(SAVE_TO_SERVICE);

    /** Loads the viewer state of this id from the service. */
    public static final GenericActionContext<Integer, SaveStateAction> LOAD_REMOTE =
        new EnumGenericContext<>(LOAD_FROM_SERVICE);

    /** Asks for title and description, then saves the viewer state to the service. */
    public static final ActionContext<SaveStateAction> SAVE_REMOTE_DIALOG =
        new SimpleActionContext<>(ASK_AND_SAVE_TO_SERVICE);

    /** Asks for a file, title and description, then saves the viewer state to the file. */
    public static final ActionContext<SaveStateAction> SAVE_FILE_DIALOG =
        new SimpleActionContext<>(ASK_AND_SAVE_TO_FILE);

    /** Asks for a file, then loads the viewer state from it. */
    public static final ActionContext<SaveStateAction> LOAD_FILE_DIALOG =
        new SimpleActionContext<>(ASK_AND_LOAD_FROM_FILE);
}
