/*
 * Configures LogSender for the upload tool. It supplies one shared instance, the tool name used in
 * archive names, and the prefix that names its log file and selects which temporary files are
 * packed.
 */
package com.quatetix.mscope.commonviewer.log;

import viewer.display.UploadToolTextProvider;

import com.quatetix.mscope.common.util.MessageFormatter;

public class UploadLogSender extends LogSender {

    /** Singleton. */
    private static final UploadLogSender INSTANCE = new UploadLogSender();

    public static LogSender getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getToolName() {
        return "UploadTool";
    }

    @Override
    protected MessageFormatter getTextProvider() {
        return UploadToolTextProvider.getInstance();
    }

    @Override
    protected String getFilePrefix() {
        return "mscope-standalone-upload-tool";
    }
}
