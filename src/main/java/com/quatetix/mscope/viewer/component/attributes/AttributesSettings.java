package com.quatetix.mscope.viewer.component.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which attributes the attributes component shows (viewer configuration): the mScope attributes of the attributes
 * service, the attributes embedded in the image, and whether the media file name is among them.
 */
public class AttributesSettings {

    /** The name of the static attribute that holds the media file name. */
    static final String FILENAME_ATTRIBUTE = "mScope Filename";

    private boolean showFilename = true;
    private boolean showMscopeAttributes = true;
    private boolean showImageAttributes = true;

    public void setShowFilename(boolean showFilename) {
        this.showFilename = showFilename;
    }

    public void setShowMscopeAttributes(boolean showMscopeAttributes) {
        this.showMscopeAttributes = showMscopeAttributes;
    }

    public void setShowImageAttributes(boolean showImageAttributes) {
        this.showImageAttributes = showImageAttributes;
    }

    /**
     * @return whether the mScope attributes of the attributes service are loaded and shown
     */
    public boolean isApiAttributesEnabled() {
        return showMscopeAttributes;
    }

    /**
     * @return whether the attributes embedded in the image are shown
     */
    public boolean isSlideAttributesEnabled() {
        return showImageAttributes;
    }

    /**
     * @return the names of the attributes that are not shown: the file name unless it is to be shown
     */
    public List<String> getExcludedNames() {
        if (showFilename) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<String>();
        names.add(FILENAME_ATTRIBUTE);
        return names;
    }
}
