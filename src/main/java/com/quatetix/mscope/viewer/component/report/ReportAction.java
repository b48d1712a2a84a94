/*
 * Names the report actions and defines their shared action contexts, along with a package-level
 * action set that routes three of them.
 */
package com.quatetix.mscope.viewer.component.report;

import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;
import viewer.display.GenericActionContext;
import viewer.display.ParameterizedActionContext;
import viewer.display.ParameterizedActionWrapper;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.media.comm.client.service.report.ReportImage;

public enum ReportAction {
    LOAD_THUMBNAILS,
    CREATE_REPORT_IMAGE, DELETE_ACTIVE_REPORT_IMAGE, SET_ACTIVE_REPORT_IMAGE;

    /**
     * Creating and deleting take no argument, while setting the active image carries a ReportImage
     * parameter.
     */
    public static final ActionContext<ReportAction> createImageAction = new SimpleActionContext<ReportAction>(CREATE_REPORT_IMAGE);
    public static final ActionContext<ReportAction> deleteImageAction = new SimpleActionContext<ReportAction>(DELETE_ACTIVE_REPORT_IMAGE);
    public static final GenericActionContext<ReportImage, ReportAction> setActiveImageAction =
            new ParameterizedActionContext<ReportImage, ReportAction>(SET_ACTIVE_REPORT_IMAGE);

    /**
     * Only the three contexts above are entered, so LOAD_THUMBNAILS has no entry in this set;
     * Destroyable.NONE is passed as the set's destroyable.
     */
    static final ActionSet<ReportAction> actionRouter = new ActionSet<ReportAction>(Destroyable.NONE,
            new ActionEntry<ReportAction>(createImageAction),
            new ActionEntry<ReportAction>(deleteImageAction),
            new ParameterizedActionWrapper<>(setActiveImageAction));
}
