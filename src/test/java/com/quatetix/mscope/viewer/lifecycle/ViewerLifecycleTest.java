package com.quatetix.mscope.viewer.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.mscope.common.lifecycle.LifecyclePluginException;
import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.viewer.lifecycle.plugins.ViewerLifecyclePlugin;
import com.quatetix.mscope.viewer.lifecycle.plugins.ViewerLifecycleStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ViewerLifecycleTest {

    private final List<String> log = new ArrayList<String>();

    @Test
    void stepsStartByStageThenPriorityThenOrderAndStopInReverse() throws Exception {
        LifecycleContext context = new LifecycleContext();
        ViewerLifecycle lifecycle = new ViewerLifecycle(context);
        lifecycle.addPlugin(new TestPlugin(context, step("a-infra", ViewerLifecycleStage.INFRASTRUCTURE_SETUP, 0),
                step("a-bang", ViewerLifecycleStage.BIGBANG, 0)));
        lifecycle.addPlugin(new TestPlugin(context, step("b-bang", ViewerLifecycleStage.BIGBANG, 0),
                step("b-infra", ViewerLifecycleStage.INFRASTRUCTURE_SETUP, 5),
                step("b-config", ViewerLifecycleStage.CONFIGURATION_SETUP, 0)));

        lifecycle.start();
        assertEquals(Arrays.asList("start a-bang", "start b-bang", "start b-config", "start b-infra", "start a-infra"),
                log);
        log.clear();
        lifecycle.stop();
        lifecycle.dispose();
        assertEquals(Arrays.asList("stop a-infra", "stop b-infra", "stop b-config", "stop b-bang", "stop a-bang"), log);
    }

    @Test
    void failedStartStopsWhatStartedAndADisposedLifecycleDoesNotStart() {
        LifecycleContext context = new LifecycleContext();
        ViewerLifecycle lifecycle = new ViewerLifecycle(context);
        lifecycle.addPlugin(new TestPlugin(context, step("config", ViewerLifecycleStage.CONFIGURATION_SETUP, 0),
                step("bang", ViewerLifecycleStage.BIGBANG, 0), step("page", ViewerLifecycleStage.UI_SETUP, 0)));
        failing = "config";

        assertThrows(LifecyclePluginException.class, lifecycle::start);
        assertEquals(Arrays.asList("start bang", "start config", "stop bang"), log);

        lifecycle.dispose();
        assertThrows(IllegalStateException.class, lifecycle::start);
    }

    private String failing;

    private Step step(String name, ViewerLifecycleStage stage, int priority) {
        return new Step(name, stage, priority);
    }

    private final class Step {
        final String name;
        final ViewerLifecycleStage stage;
        final int priority;

        Step(String name, ViewerLifecycleStage stage, int priority) {
            this.name = name;
            this.stage = stage;
            this.priority = priority;
        }
    }

    private final class TestPlugin extends ViewerLifecyclePlugin {
        TestPlugin(LifecycleContext context, Step... steps) {
            super(context);
            for (final Step step : steps) {
                addStep(new ViewerLifecycleStep(this) {
                    @Override
                    protected void start() throws LifecyclePluginException {
                        log.add("start " + step.name);
                        if (step.name.equals(failing)) {
                            throw new LifecyclePluginException("failed: " + step.name);
                        }
                    }

                    @Override
                    protected void stop() {
                        log.add("stop " + step.name);
                    }

                    @Override
                    public int getPriority() {
                        return step.priority;
                    }

                    @Override
                    public LifecycleStage getStage() {
                        return step.stage;
                    }
                });
            }
        }
    }
}
