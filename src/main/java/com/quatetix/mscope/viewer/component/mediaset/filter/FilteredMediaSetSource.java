package com.quatetix.mscope.viewer.component.mediaset.filter;

import viewer.display.MediaKeySource;
import viewer.display.MediaSetHolder;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.mediaset.MediaSetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The items of the media set that pass the filter of the media set views, in their sort order; updated when the
 * media set or the filter changes.
 */
public class FilteredMediaSetSource extends ValueHolder<Iterable<MediaSetItem>> implements MediaKeySource<MediaSetItem> {

    private static final Comparator<MediaSetItem> BY_TITLE = new Comparator<MediaSetItem>() {
        @Override
        public int compare(MediaSetItem a, MediaSetItem b) {
            return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getTitle()), String.valueOf(b.getTitle()));
        }
    };

    private final ObservableValue<MediaSetHolder> mediaSet;
    private final ParameterModel<MediaSetFilterParameter> filter;

    private final ValueListener<MediaSetHolder> mediaSetListener = new ValueListener<MediaSetHolder>() {
        @Override
        public void valueChanged(ObservableValue<MediaSetHolder> source, MediaSetHolder newValue) {
            refresh();
        }
    };

    private final ParameterListener<MediaSetFilterParameter> filterListener =
        new ParameterListener<MediaSetFilterParameter>() {
            @Override
            public void parameterChanged(ParameterModel<MediaSetFilterParameter> model,
                                         ParameterChange<MediaSetFilterParameter> change) {
                refresh();
            }
        };

    /**
     * @param mediaSet the media set
     * @param filter the filter and sort parameters
     */
    public FilteredMediaSetSource(ObservableValue<MediaSetHolder> mediaSet,
                                  ParameterModel<MediaSetFilterParameter> filter) {
        super(select(mediaSet.getValue(), filter.get(MediaSetFilterParameter.TEXT),
            filter.get(MediaSetFilterParameter.SORT_ORDER)));
        this.mediaSet = mediaSet;
        this.filter = filter;
        mediaSet.addListener(mediaSetListener);
        filter.addListener(filterListener);
    }

    @Override
    public void destroy() {
        mediaSet.removeListener(mediaSetListener);
        filter.removeListener(filterListener);
        super.destroy();
    }

    private void refresh() {
        set(select(mediaSet.getValue(), filter.get(MediaSetFilterParameter.TEXT),
            filter.get(MediaSetFilterParameter.SORT_ORDER)));
    }

    /**
     * @return the items of the media set whose title or label contains the text (ignoring case), in the order
     */
    static List<MediaSetItem> select(MediaSetHolder holder, String text, MediaSetFilterParameter.SortOrder order) {
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<MediaSetItem> selected = new ArrayList<MediaSetItem>();
        for (MediaSetItem item : holder.getEntries()) {
            if (needle.length() == 0 || contains(item.getTitle(), needle) || contains(item.getLabel(), needle)) {
                selected.add(item);
            }
        }
        if (order == MediaSetFilterParameter.SortOrder.TITLE_ASCENDING) {
            Collections.sort(selected, BY_TITLE);
        } else if (order == MediaSetFilterParameter.SortOrder.TITLE_DESCENDING) {
            Collections.sort(selected, Collections.reverseOrder(BY_TITLE));
        }
        return Collections.unmodifiableList(selected);
    }

    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}
