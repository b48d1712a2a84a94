/*
 * Turns metadata groups into jar content. Each group gets a properties value listing its entry
 * paths, and each item gets one text entry serialized by ItemSerializer.
 */
package com.quatetix.mscope.ems.service.metadata;

import viewer.display.ItemSerializer;
import viewer.display.MetaDataItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

class MetaDataSerializer {
    public static void writeGroup(Properties properties, MetaDataGroup<?> group) {
        final MetaDataKey key = group.getKey();
        StringBuilder sb = new StringBuilder();
        final Iterable<? extends MetaDataItem> items = group.getItems();
        for (MetaDataItem item : items) {
            // Each path ends with ";", the separator that readItems splits on.
            sb.append(entryPath(key, item.getId())).append(";");
        }
        properties.setProperty(key.getName(), sb.toString());
    }
    
    public static void writeGroups(Properties properties, Iterable<MetaDataGroup<?>> groups) {
        for (MetaDataGroup<?> group : groups) {
            writeGroup(properties, group);
        }
    }
    
    public static String entryPath(MetaDataKey key, int id) {
        StringBuilder sb = new StringBuilder(key.getName());
        // Example: key name "a", prefix "x" and id 3 give "a/x3.txt".
        sb.append("/").append(key.getPrefix()).append(id).append(".txt");
        return sb.toString();
    }

    public static <I extends MetaDataItem> Iterable<JarEntryData> serialize(Iterable<I> items) {
        List<JarEntryData> entries = new LinkedList<JarEntryData>();
        for (final MetaDataItem item : items) {
            // The key comes from the item's runtime class, so an item's entry path follows its
            // class rather than the group it was added to.
            final MetaDataKey key = MetaDataFactory.MetaData.keyFor(item.getClass());

            entries.add(new JarEntryData(new ItemSerializer().serialize(item).getBytes(), entryPath(key, item.getId()), key.getName()));
        }
        return Collections.unmodifiableList(entries);
    }
}
