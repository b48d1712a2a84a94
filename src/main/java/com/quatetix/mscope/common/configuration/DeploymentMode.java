package com.quatetix.mscope.common.configuration;

/**
 * Where the ingester runs: beside the media server, or on a user's machine.
 */
public enum DeploymentMode {
    SERVER,
    LOCAL;

    public boolean isServer() {
        return this == SERVER;
    }
}
