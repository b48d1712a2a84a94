package com.quatetix.mscope.viewer.component.mediaset.filter;

import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionSet;
import viewer.display.EnumGenericContext;
import viewer.display.GenericActionContext;
import viewer.display.GenericActionGroup;
import viewer.display.ParameterEditor;
import viewer.display.ParameterSetAction;
import viewer.display.ParameterStore;
import viewer.display.ParameterUpdater;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.Destroyable;

/**
 * The actions that filter and sort the items of the media set views.
 */
public enum MediaSetFilterAction {
    FILTER, SORT, CLEAR;

    /** Shows only the items whose title or label contains the text. */
    public static final GenericActionContext<String, MediaSetFilterAction> FILTER_ACTION =
        new EnumGenericContext<String, MediaSetFilterAction>(FILTER);

    /** Sorts the items. */
    public static final GenericActionContext<MediaSetFilterParameter.SortOrder, MediaSetFilterAction> SORT_ACTION =
        new EnumGenericContext<MediaSetFilterParameter.SortOrder, MediaSetFilterAction>(SORT);

    /** Shows all items in the order of the media set. */
    public static final ActionContext<MediaSetFilterAction> CLEAR_ACTION =
        new SimpleActionContext<MediaSetFilterAction>(CLEAR);

    /**
     * @param parameters the filter and sort parameters that the actions change
     * @return the actions
     */
    @SuppressWarnings("unchecked")
    public static ActionSet<MediaSetFilterAction> createActions(final ParameterStore<MediaSetFilterParameter> parameters) {
        return new ActionSet<MediaSetFilterAction>(Destroyable.NONE,
            new GenericActionGroup<String, MediaSetFilterAction>(FILTER_ACTION,
                new ParameterSetAction<String, MediaSetFilterParameter>(MediaSetFilterParameter.TEXT, parameters)),
            new GenericActionGroup<MediaSetFilterParameter.SortOrder, MediaSetFilterAction>(SORT_ACTION,
                new ParameterSetAction<MediaSetFilterParameter.SortOrder, MediaSetFilterParameter>(
                    MediaSetFilterParameter.SORT_ORDER, parameters)),
            new ActionBase<MediaSetFilterAction>(CLEAR_ACTION, new ParameterUpdater<MediaSetFilterParameter>(parameters) {
                @Override
                public void update(ParameterEditor<MediaSetFilterParameter> editor) {
                    editor.reset(MediaSetFilterParameter.TEXT);
                    editor.reset(MediaSetFilterParameter.SORT_ORDER);
                }
            }));
    }
}
