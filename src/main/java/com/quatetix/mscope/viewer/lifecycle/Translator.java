package com.quatetix.mscope.viewer.lifecycle;

/**
 * Gives the viewer its parameters by name: the applet parameters of its host page, or those of a launcher.
 */
public interface Translator {

    /**
     * @return the value of the parameter, null when it is not given
     */
    String getParameter(String key);
}
