/*
 * Groups tagged volumes into buckets keyed by tag type, tag count and second tag, so that all
 * volumes sharing a type and count can be fetched together whatever their second tag. Both public
 * methods are synchronized on the instance, which guards the nested maps.
 */
package viewer.display;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaggedVolumeIndex {
    /**
     * Nesting is type, then count, then second tag (-1 when the tag has none), ending in a list of
     * volumes in insertion order.
     */
    private final Map<Integer, Map<Long, Map<Integer, List<TaggedVolume>>>> index;

    public TaggedVolumeIndex() {
        index = new HashMap<>();
    }

    /**
     * Creates each missing map level on demand; adding the same volume twice stores it twice.
     */
    private void addToBucket(int type, long count, int secondTag, TaggedVolume vol) {
        if (!index.containsKey(type)) {
            index.put(type, new HashMap<Long, Map<Integer, List<TaggedVolume>>>());
        }
        if (!index.get(type).containsKey(count)) {
            index.get(type).put(count, new HashMap<Integer, List<TaggedVolume>>());
        }
        if (!index.get(type).get(count).containsKey(secondTag)) {
            index.get(type).get(count).put(secondTag, new LinkedList<TaggedVolume>());
        }
        List<TaggedVolume> bucket = index.get(type).get(count).get(secondTag);
        bucket.add(vol);
    }

    public synchronized void addTile(TaggedVolume vol) {

        if (vol.getParentTag() == null) {
            addToBucket(0, -1, -1, vol); // untagged volumes are filed under type 0, count -1
        } else {
            VsiField tag = vol.getParentTag();
            if (tag.hasSecondTag()) {
                addToBucket(tag.getType(), tag.getCount(), tag.getSecondTag(), vol);
            } else {
                addToBucket(tag.getType(), tag.getCount(), -1, vol);
            }
        }
    }

    /**
     * Returns an empty array when the type or count is unknown; otherwise it joins every
     * second-tag bucket under that pair, in the hash map's order.
     */
    public synchronized TaggedVolume[] getTiles(int type, long count) {
        if (!index.containsKey(type) || !index.get(type).containsKey(count)) {
            return new TaggedVolume[0];
        }
        List<TaggedVolume> buff = new LinkedList<>();
        for (List<TaggedVolume> bucket : index.get(type).get(count).values()) {
            buff.addAll(bucket);
        }
        TaggedVolume[] ret = new TaggedVolume[buff.size()];
        buff.toArray(ret);
        return ret;

    }

}
