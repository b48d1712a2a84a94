package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.Action2;

/**
 * The actions of an upload row as given.
 */
public class DefaultActionSet implements EtsLayer {

    private final Action2 resumeAction;
    private final Action2 cancelAction;

    public DefaultActionSet(Action2 resumeAction, Action2 cancelAction) {
        this.resumeAction = resumeAction;
        this.cancelAction = cancelAction;
    }

    @Override
    public Action2 getResumeAction() {
        return resumeAction;
    }

    @Override
    public Action2 getCancelAction() {
        return cancelAction;
    }
}
