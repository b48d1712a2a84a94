package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.Action2;

/**
 * The actions of one upload row: resume the upload, cancel it.
 */
public interface EtsLayer {

    Action2 getResumeAction();

    Action2 getCancelAction();
}
