/*
 * Configures a remote ingester plugin: the base configuration runs first, and then, if the
 * "Validate" setting is true, the configured remote URL is checked by creating a service client
 * for it and calling ping. Any failure of that ping is logged and reaches the caller of configure
 * as a MalformedURLException. The main method sets static client credentials and then pings a URL
 * given on the command line.
 */
package com.quatetix.mscope.emi.service.ingester.plugin.impl.remote;

import viewer.display.PluginBase;
import viewer.display.WsClientFactory;

import com.quatetix.mscope.common.configuration.MetaData;

import java.net.MalformedURLException;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractRemoteIngesterPlugin extends PluginBase {

    private final static Logger logger = Logger.getLogger(AbstractRemoteIngesterPlugin.class);

    @Override
    public void configure(MetaData metaData, Map<String, Object> configMap) throws Exception {
        super.configure(metaData, configMap);

        // Validation is off by default, so a missing "Validate" key skips the network round trip
        // entirely.
        boolean validate = settings.get("Validate", Boolean.FALSE);
        if (validate) {
            pingUrl(getRemoteUrl());
        }
    }

    public String getRemoteUrl() {
        // When "Remote.url" is not set, a local default endpoint is returned.
        return settings.get("Remote.url", "http://localhost:8080/mscope-education/services/MscServerApi");
    }

    private static void pingUrl(String url) throws MalformedURLException {
        try {
            WsClientFactory.createService(url).ping();
        } catch (Exception e) {
            logger.error("Error invoking ping", e);
            // Every exception from creating the client or from ping is rethrown as this type with
            // the URL in the message, including network errors on a well-formed URL; the original
            // cause is kept only in the log.
            throw new MalformedURLException("The 'remote.url' is malformed or invalid: [Url=" + url + "]");
        }
    }

    public static void main(String[] args) throws Exception {
        // These static credentials are set before pingUrl creates the service.
        WsClientFactory.username = "ws-user";
        WsClientFactory.password = "<password>";

        // the URL of the service to ping: the first argument, test.example when none is given
        AbstractRemoteIngesterPlugin.pingUrl(args.length > 0 ? args[0] : "http://test.example/services/mscope");
    }

}
