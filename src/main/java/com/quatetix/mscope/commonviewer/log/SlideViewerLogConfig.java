/*
 * Supplies the tool name, message formatter and log file prefix that the LogSender base class
 * uses, through one shared instance that is created when the class loads.
 */
package com.quatetix.mscope.commonviewer.log;

import viewer.display.Messages;

import com.quatetix.mscope.common.util.MessageFormatter;

public class SlideViewerLogConfig extends LogSender {

	private static final SlideViewerLogConfig INSTANCE = new SlideViewerLogConfig();

	public static LogSender getInstance() {
		return INSTANCE;
	}

	@Override
	protected String getToolName() {
		return "Viewer"; 
	}

	@Override
	protected MessageFormatter getTextProvider() {
		return Messages.getFormatter();
	}

	@Override
	protected String getFilePrefix() {
		return "mscope-standalone-slide-viewer";
	}

}
