package com.quatetix.mscope.common.standalone;

import viewer.display.ProxySettings;

/**
 * The server a stand-alone tool talks to, and how to reach it.
 */
public interface ServerConfig {

    /**
     * @return the URL of the server
     */
    String getServerUrl();

    /**
     * @return the proxy settings for the connection
     */
    ProxySettings getConnectionSettings();
}
