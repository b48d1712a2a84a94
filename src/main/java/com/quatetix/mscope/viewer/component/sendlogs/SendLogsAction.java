package com.quatetix.mscope.viewer.component.sendlogs;

import viewer.display.ActionContext;
import viewer.display.SimpleActionContext;

/**
 * The action of the send logs component: show the log sender.
 */
public enum SendLogsAction {
    SEND_LOGS;

    /** Shows the log sender of the software. */
    public static final ActionContext<SendLogsAction> sendLogsAction = new SimpleActionContext<>(SEND_LOGS);
}
