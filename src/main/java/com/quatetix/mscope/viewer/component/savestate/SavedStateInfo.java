package com.quatetix.mscope.viewer.component.savestate;

import java.util.Date;

/**
 * A viewer state saved or loaded: id (at the viewer state service, null for a file), title, description and
 * the dates of creation and last change (null when unknown).
 */
public class SavedStateInfo implements SavedState {

    private final Integer id;
    private final String title;
    private final String description;
    private final Date creationDate;
    private final Date modificationDate;

    /**
     * A state read from a file.
     *
     * @param title the title
     * @param description the description
     * @param modificationDate when the file was written
     */
    public SavedStateInfo(String title, String description, Date modificationDate) {
        this(null, title, description, null, modificationDate);
    }

    /**
     * A state kept by the viewer state service.
     *
     * @param id the id at the service
     * @param title the title
     * @param description the description
     * @param creationDate when it was first saved
     * @param modificationDate when it was last saved
     */
    public SavedStateInfo(Integer id, String title, String description, Date creationDate, Date modificationDate) {
        this.id = id;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SavedState[id=" + id + ", title=" + title + ", created=" + creationDate + ", modified="
            + modificationDate + "]";
    }
}
