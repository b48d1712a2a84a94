package com.quatetix.mscope.emi.service.ingester.plugin;

import viewer.display.ImageIngestRecord;
import viewer.display.PluginBase;

import java.util.Locale;
import java.util.Map;

/**
 * What the ingest plugins share: the image record of a run, and whether a plugin is enabled for an image.
 */
public final class PluginUtils {

    /** The run parameter holding the {@link ImageIngestRecord} of the image being ingested. */
    public static final String RECORD = "ImageIngestRecord";

    /** The setting that switches a plugin off ({@code false}); on by default. */
    static final String ENABLED = "Enabled";

    /**
     * The setting listing the file extensions (separated by ',' or ';') of the images a plugin handles; all images
     * when not set.
     */
    static final String FORMATS = "Formats";

    private PluginUtils() {
    }

    /**
     * @return the record of the image of the run
     * @throws IllegalArgumentException when the run parameters hold no record
     */
    public static ImageIngestRecord getRecord(Map<String, Object> parameters) {
        Object record = parameters != null ? parameters.get(RECORD) : null;
        if (!(record instanceof ImageIngestRecord)) {
            throw new IllegalArgumentException("The plugin parameters hold no image record (" + RECORD + ")");
        }
        return (ImageIngestRecord) record;
    }

    /**
     * @return whether the plugin with the settings handles the image: it is enabled, and the extension of the image
     * file is among its formats, if it names any
     */
    public static boolean isEnabledFor(ImageIngestRecord record, PluginBase.Settings settings) {
        if (!settings.get(ENABLED, Boolean.TRUE)) {
            return false;
        }
        String formats = settings.getString(FORMATS, "").trim();
        if (formats.isEmpty()) {
            return true;
        }
        String name = record.getSourceFile() != null ? record.getSourceFile().getName() : record.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String format : formats.split("[;,]")) {
            String wanted = format.trim().toLowerCase(Locale.ROOT);
            if (wanted.startsWith(".")) {
                wanted = wanted.substring(1);
            }
            if (wanted.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
