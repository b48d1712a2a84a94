package com.quatetix.mscope.emi.service.ingester;

import viewer.display.ImageIngestRecord;
import viewer.display.IngestRecord;
import viewer.display.Ingester;
import viewer.display.PluginBase;
import viewer.display.ServiceContainer;

import com.quatetix.mscope.common.configuration.MetaData;
import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;
import com.quatetix.mscope.common.util.lifecycle.AbstractLifecycle;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;
import com.quatetix.mscope.emi.service.ingester.plugin.PluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The ingester service of the ingester server: runs each media file handed to it through a named chain of ingest
 * plugins, one file at a time. Its settings (the {@code service.IngesterService.*} entries of the framework
 * metadata):
 * <pre>
 * Name=...                             the name of the ingester (default: the service name)
 * PluginChains=DefaultPluginChain;...  the plugin chains
 * PluginChain.&lt;chain&gt;=&lt;plugin&gt;;...    the plugins of a chain, run in this order
 * Plugin.&lt;plugin&gt;.class=...            the class of a plugin (a {@link PluginBase})
 * Plugin.&lt;plugin&gt;.&lt;setting&gt;=...      the settings of a plugin
 * RecordPluginChain=...                the chain run for database records (default DefaultPluginChain)
 * </pre>
 * The plugins of a run get the media file as the files to upload ({@code FilesToUpload}), the container's
 * properties, the media's properties and the media's {@link ImageIngestRecord} (under {@link PluginUtils#RECORD});
 * a plugin exception ends the run and reaches the caller.
 */
public class PluginChainIngester extends AbstractLifecycle implements Ingester {

    private static final Logger LOG = Logger.getLogger(PluginChainIngester.class);

    /** The record value naming the media file (see the SQL scanner's {@code IngesterFile.Map}). */
    static final String RECORD_FILE = "ingester.file.name";

    /** The run parameter naming the files the upload plugin uploads: the media file, unless the properties say. */
    static final String UPLOAD_FILES = "FilesToUpload";

    private final Map<String, List<PluginBase>> chains = new LinkedHashMap<String, List<PluginBase>>();
    private ServiceContainer serviceContainer;
    private String name;
    private String recordChain;

    public PluginChainIngester(DisposalRegistry disposalRegistry) {
        super(disposalRegistry);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized boolean hasPluginChain(String pluginChainName) {
        return chains.containsKey(pluginChainName);
    }

    @Override
    public void setServiceContainer(ServiceContainer serviceContainer) {
        this.serviceContainer = serviceContainer;
    }

    @Override
    public synchronized void configureService(ServiceMetaData metaData, Map<String, Object> configMap)
            throws Exception {
        configure(metaData, configMap);
        Map<String, Object> settings = getSettings();
        name = text(settings.get("Name"), metaData.getName());
        recordChain = text(settings.get("RecordPluginChain"), "DefaultPluginChain");
        Map<String, PluginBase> plugins = new HashMap<String, PluginBase>();
        chains.clear();
        for (String chain : list(settings.get("PluginChains"))) {
            List<PluginBase> chainPlugins = new ArrayList<PluginBase>();
            for (String pluginName : list(settings.get("PluginChain." + chain))) {
                PluginBase plugin = plugins.get(pluginName);
                if (plugin == null) {
                    plugin = createPlugin(pluginName, settings);
                    plugins.put(pluginName, plugin);
                }
                chainPlugins.add(plugin);
            }
            chains.put(chain, chainPlugins);
            LOG.info("|    Plugin chain " + chain + ": " + list(settings.get("PluginChain." + chain)));
        }
    }

    private PluginBase createPlugin(String pluginName, Map<String, Object> settings) throws Exception {
        String prefix = "Plugin." + pluginName + ".";
        String className = text(settings.get(prefix + "class"), null);
        if (className == null) {
            throw new IllegalArgumentException("The plugin " + pluginName + " of " + this + " has no class ("
                + prefix + "class)");
        }
        Class<?> type = serviceContainer != null ? serviceContainer.loadClass(className) : Class.forName(className);
        PluginBase plugin = (PluginBase) type.getDeclaredConstructor().newInstance();
        Map<String, Object> pluginSettings = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> setting : settings.entrySet()) {
            if (setting.getKey().startsWith(prefix) && !setting.getKey().equals(prefix + "class")) {
                pluginSettings.put(setting.getKey().substring(prefix.length()), setting.getValue());
            }
        }
        plugin.configure(new MetaData(pluginName, pluginSettings), null);
        return plugin;
    }

    @Override
    public synchronized void ingest(final File file, Integer priority, String pluginChainName,
                                    Map<String, Object> properties) throws Exception {
        List<PluginBase> chain = chains.get(pluginChainName);
        if (chain == null) {
            throw new IllegalArgumentException("No plugin chain " + pluginChainName + " in " + this);
        }
        Map<String, Object> context = new HashMap<String, Object>();
        context.put(UPLOAD_FILES, file.getPath());
        if (serviceContainer != null) {
            context.putAll(serviceContainer.getProperties());
        }
        if (properties != null) {
            context.putAll(properties);
        }
        context.put(PluginUtils.RECORD, new ImageIngestRecord() {
            @Override
            public String getName() {
                return file.getName();
            }

            @Override
            public File getSourceFile() {
                return file;
            }
        });
        LOG.info("Ingesting " + file + " through " + pluginChainName + " (priority " + priority + ")");
        try {
            for (PluginBase plugin : chain) {
                plugin.execute(context);
            }
        } finally {
            for (PluginBase plugin : chain) {
                try {
                    plugin.reset();
                } catch (Exception e) {
                    LOG.warn("Could not reset " + plugin.getClass().getName(), e);
                }
            }
        }
    }

    @Override
    public void ingest(IngestRecord record) throws Exception {
        Object file = record.getValues().get(RECORD_FILE);
        if (file == null || file.toString().trim().isEmpty()) {
            throw new IllegalArgumentException("The record names no file (" + RECORD_FILE + "): "
                + record.getValues());
        }
        ingest(new File(file.toString().trim()), Integer.valueOf(-1), recordChain, record.getValues());
    }

    private static String text(Object value, String defaultValue) {
        return value != null && value.toString().trim().length() > 0 ? value.toString().trim() : defaultValue;
    }

    private static List<String> list(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        List<String> items = new ArrayList<String>();
        for (String item : value.toString().split("[;,]")) {
            if (item.trim().length() > 0) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
