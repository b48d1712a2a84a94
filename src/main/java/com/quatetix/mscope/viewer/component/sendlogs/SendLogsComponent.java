/*
 * Registers a "sendlogs" action that opens the log sender for the software the component was built
 * for. The software choice is fixed at construction. Each viewer context gets a handler whose
 * action provider looks up the matching log sender and shows it each time an action is created.
 */
package com.quatetix.mscope.viewer.component.sendlogs;

import viewer.display.Action2;
import viewer.display.ActionBase;
import viewer.display.ActionFactoryProvider;
import viewer.display.ViewerContext;

import com.quatetix.mscope.commonviewer.log.LogSender;
import com.quatetix.mscope.commonviewer.log.SlideViewerLogConfig;
import com.quatetix.mscope.commonviewer.log.UploadLogSender;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.EmptyComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;

/**
 * Registers the "sendlogs" action, which shows the log sender of the configured software.
 */
public class SendLogsComponent extends ComponentBase {

    public enum Software {
        VIEWER,
        UPLOAD_TOOL;
    }

    private final Software software;

    /**
     * software must be non-null; a null value reaches the switch in getSoftwareLog and raises a
     * NullPointerException there.
     */
    public SendLogsComponent(final Software software) {
        this.software = software;
    }

    @Override
    public String getName() {
        return "sendlogs";
    }

    @Override
    public ViewerComponent createComponent(final ViewerContext context) {
        return new SendLogsHandler(this, context);
    }

    private class SendLogsHandler extends EmptyComponent {
        private SendLogsHandler(final ComponentFactory factory, final ViewerContext context) {
            super(factory);
            final ActionBase<SendLogsAction> sendLogsHandler = register(new ActionBase<>(SendLogsAction.sendLogsAction, new ActionFactoryProvider() {
                @Override
                public Action2 createAction(final String actionName) {
                    // The sender is looked up through getSoftwareLog at each action creation
                    // rather than once per handler.
                    getSoftwareLog().show(null);
                    return Action2.NONE;
                }
            }));
            register(context.registerAction("sendlogs", sendLogsHandler));
        }
    }

    private LogSender getSoftwareLog() {
        // VIEWER maps to the slide viewer log config, and UPLOAD_TOOL maps to the upload log
        // sender.
        switch (software) {
        case VIEWER:
            return SlideViewerLogConfig.getInstance();
        case UPLOAD_TOOL:
            return UploadLogSender.getInstance();
        // Reached only if a constant is added to Software without a matching case here.
        default:
            throw new IllegalStateException("Illegal value for Software");
        }
    }
}
