package com.quatetix.mscope.viewer.component.savestate;

/**
 * The viewer state last saved or loaded (to or from a file or the viewer state service), as the save dialogs
 * show it: its id at the service, its title and description.
 */
public interface SavedState {

    /** No state saved or loaded yet. */
    SavedState NONE = new SavedStateInfo(null, "", "", null, null);

    /**
     * @return the id the viewer state service gave the state, null for a state that it does not keep
     */
    Integer getId();

    String getTitle();

    String getDescription();
}
