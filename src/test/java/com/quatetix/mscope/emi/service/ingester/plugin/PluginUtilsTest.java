package com.quatetix.mscope.emi.service.ingester.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import viewer.display.ImageIngestRecord;
import viewer.display.PluginBase;

import com.quatetix.mscope.common.configuration.MetaData;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PluginUtilsTest {

    @Test
    void pluginIsEnabledForTheFormatsItNamesUnlessSwitchedOff() throws Exception {
        ImageIngestRecord svs = record("slides/a.SVS");
        ImageIngestRecord ndpi = record("slides/b.ndpi");
        ImageIngestRecord tif = record("slides/c.tif");

        assertTrue(PluginUtils.isEnabledFor(tif, settings(Collections.<String, Object>emptyMap())));

        Map<String, Object> formats = new HashMap<String, Object>();
        formats.put("Formats", "svs; .ndpi");
        assertTrue(PluginUtils.isEnabledFor(svs, settings(formats)));
        assertTrue(PluginUtils.isEnabledFor(ndpi, settings(formats)));
        assertFalse(PluginUtils.isEnabledFor(tif, settings(formats)));

        formats.put("Enabled", "false");
        assertFalse(PluginUtils.isEnabledFor(svs, settings(formats)));
    }

    @Test
    void recordComesFromTheRunParameters() {
        ImageIngestRecord record = record("a.svs");
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(PluginUtils.RECORD, record);
        assertSame(record, PluginUtils.getRecord(parameters));
        assertThrows(IllegalArgumentException.class,
                () -> PluginUtils.getRecord(Collections.<String, Object>emptyMap()));
    }

    private static PluginBase.Settings settings(Map<String, Object> values) throws Exception {
        PluginBase plugin = new PluginBase() {
            @Override
            public void execute(Map<String, Object> context) {
            }
        };
        plugin.configure(new MetaData("plugin", values), null);
        return plugin.getSettings();
    }

    private static ImageIngestRecord record(final String path) {
        return new ImageIngestRecord() {
            @Override
            public String getName() {
                return new File(path).getName();
            }

            @Override
            public File getSourceFile() {
                return new File(path);
            }
        };
    }
}
