package com.quatetix.mscope.ems.service.metadata;

import viewer.display.MetaDataItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of one group of a meta data jar, in the order they were added; an item replaces the one of the same id.
 */
class MetaDataGroup<I extends MetaDataItem> {

    private final MetaDataKey key;
    private final List<I> items = new ArrayList<I>();

    MetaDataGroup(MetaDataKey key) {
        this.key = key;
    }

    MetaDataKey getKey() {
        return key;
    }

    /**
     * Adds the item, or replaces the item of the same id.
     *
     * @return the id of the item
     */
    synchronized int add(I item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                items.set(i, item);
                return item.getId();
            }
        }
        items.add(item);
        return item.getId();
    }

    synchronized Iterable<I> getItems() {
        return Collections.unmodifiableList(new ArrayList<I>(items));
    }
}
