package com.quatetix.mscope.emapiclient.remoteplugin.persistence;

import com.quatetix.mscope.common.util.SerialNameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to run an ingester plugin on the media server: the plugin name and its parameters, queued
 * through the remote queue service.
 */
public class RemotePluginDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<SerialNameValuePair> parameters = new ArrayList<SerialNameValuePair>();

    /**
     * @param name the name of the plugin to run
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param parameters the parameters of the plugin run
     */
    public void setParameters(List<SerialNameValuePair> parameters) {
        this.parameters = new ArrayList<SerialNameValuePair>(parameters);
    }
}
