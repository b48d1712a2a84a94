/*
 * Holds the attributes of one media item as a mutable bean that checks none of its inputs. Some
 * fields have only setters, so their values cannot be read through this class.
 */
package com.quatetix.mscope.common.media;

import com.quatetix.mscope.common.util.NamedValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaInfo {
    private String name;
    private String title;
    private String path;
    private String mimeType;
    /**
     * An Integer rather than an int, so it stays null until setCount is called.
     */
    private Integer count;
    private List<NamedValue> tags = new ArrayList<NamedValue>();
    private List<NamedValue> parameters = new ArrayList<NamedValue>();
    /**
     * Starts at zero until setSize is called; modified and the string fields start as null.
     */
    private long size;
    private Date modified;
    private boolean enabled;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<NamedValue> getParameters() {
        // Returns the stored list itself, so changes made by the caller change this object.
        // setParameters replaces the list and accepts null.
        return parameters;
    }

    public void setParameters(List<NamedValue> parameters) {
        this.parameters = parameters;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
