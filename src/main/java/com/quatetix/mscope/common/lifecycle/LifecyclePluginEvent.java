package com.quatetix.mscope.common.lifecycle;

import java.util.EventObject;

/**
 * A change of the running state of a lifecycle plugin.
 *
 * @param <S> the stage type of the lifecycle
 */
public class LifecyclePluginEvent<S extends LifecycleStage<S>> extends EventObject {

    private static final long serialVersionUID = 1L;

    /** The changes of a plugin's running state. */
    public enum Type {
        PLUGIN_STARTING,
        PLUGIN_STARTED,
        PLUGIN_FAILED,
        PLUGIN_STOPPING,
        PLUGIN_STOPPED
    }

    private final Type type;

    public LifecyclePluginEvent(LifecyclePlugin plugin, Type type) {
        super(plugin);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + ((LifecyclePlugin) getSource()).describe();
    }
}
