package com.quatetix.mscope.viewer.component.mediaset.filter;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

/**
 * How the media set views filter and sort the items of the media set: a text that the title or label of an item
 * must contain, and the sort order.
 */
public enum MediaSetFilterParameter {
    FILTER_TEXT, SORT;

    /** The orders of the items. */
    public enum SortOrder {
        /** The order of the media set. */
        AS_GIVEN,
        /** By title, A to Z. */
        TITLE_ASCENDING,
        /** By title, Z to A. */
        TITLE_DESCENDING
    }

    /** The text that the title or label of an item must contain (ignoring case); empty for all items. */
    public static final ParameterKeys.Entry<String, MediaSetFilterParameter> TEXT =
        new DefaultParameterKeys.Entry<String, MediaSetFilterParameter>(FILTER_TEXT, "");

    /** The order of the items. */
    public static final ParameterKeys.Entry<SortOrder, MediaSetFilterParameter> SORT_ORDER =
        new DefaultParameterKeys.Entry<SortOrder, MediaSetFilterParameter>(SORT, SortOrder.AS_GIVEN);

    /** All parameters. */
    public static final ParameterSet<MediaSetFilterParameter> DEFAULTS =
        new ParameterSetImpl<MediaSetFilterParameter>(TEXT, SORT_ORDER);
}
