package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaggedVolume extends OffsetRecord {

    private final List<VsiField> tags  = new LinkedList<VsiField>();
    private final int index;
    private VsiField parentTag;
    private final long offset;
    private final int kind;

    public TaggedVolume(long pos, int idx, long offs, int kind) {
        super(pos);
        index = idx;
        offset = offs;
        this.kind = kind;
    }

    public int getIndex() {
        return index;
    }

    public VsiField getParentTag() {
        return parentTag;
    }

    public void setParentTag(VsiField parentTag) {
        this.parentTag = parentTag;
    }

    public synchronized void addTag(VsiField tag) {
        tags.add(tag);
    }

    public synchronized VsiField[] getTags() {
        VsiField[] result = new VsiField[tags.size()];
        tags.toArray(result);
        return result;
    }

    public synchronized boolean hasTag(int count) {
        for (VsiField tag : tags) {
            if (tag.getCount() == count) {
                return true;
            }
        }
        return false;
    }

    public synchronized VsiField getTag(int count) {
        for (VsiField tag : tags) {
            if (tag.getCount() == count) {
                return tag;
            }
        }
        return null;
    }

    public synchronized VsiField[] findTags(int type, int count, int tag2) {
        final List<VsiField> list = new ArrayList<VsiField>(tags.size());
        for (VsiField tag : tags) {
            if (tag.getType() == type && tag.getCount() == count && tag.hasSecondTag() && tag.getSecondTag() == tag2) {
                list.add(tag);
            }
        }
        VsiField[] result = new VsiField[list.size()];
        list.toArray(result);
        return result;
    }

    public double getDoubleTag(int count) throws MScopeException {
        if (!hasTag(count)) {
            throw new MScopeException("Volume does not have tag " + count);
        }
        TagNode node = getTag(count).getContent();
        if (node instanceof DoubleValue) {
            return ((DoubleValue) node).getValue();
        }
        throw new MScopeException("Tag " + count + " does not contain a double value");
    }

    public long getLongTag(int count) throws MScopeException {
        if (!hasTag(count)) {
            throw new MScopeException("Volume does not have tag " + count);
        }
        TagNode node = getTag(count).getContent();
        if (node instanceof LongValue) {
            return ((LongValue) node).getValue();
        }
        throw new MScopeException("Tag " + count + " does not contain a long value");
    }

    public boolean getBooleanTag(int count) throws MScopeException {
        if (!hasTag(count)) {
            throw new MScopeException("Volume does not have tag " + count);
        }
        TagNode node = getTag(count).getContent();
        if (node instanceof BooleanValue) {
            return ((BooleanValue) node).getValue();
        }
        throw new MScopeException("Tag " + count + " does not contain a boolean value");
    }

    public TaggedVolume getVolumeTag(int count) throws MScopeException {
        if (!hasTag(count)) {
            throw new MScopeException("Volume does not have tag " + count);
        }
        TagNode node = getTag(count).getContent();
        if (node instanceof VolumeValue) {
            return ((VolumeValue) node).getValue();
        }
        throw new MScopeException("Tag " + count + " does not contain a volume");
    }

    public double[] getDoublePairTag(int count) throws MScopeException {
        if (!hasTag(count)) {
            throw new MScopeException("Volume does not have tag " + count);
        }
        TagNode node = getTag(count).getContent();
        if (node instanceof DoublePairValue) {
            return new double[]{
                    ((DoublePairValue) node).getFirst(),
                    ((DoublePairValue) node).getSecond()
            };
        }
        throw new MScopeException("Tag " + count + " does not contain a double pair");
    }

    public Rectangle getRectangleTag(int count) throws MScopeException {
        if (!hasTag(count)) {
            throw new MScopeException("Volume does not have tag " + count);
        }
        TagNode node = getTag(count).getContent();
        if (node instanceof RectangleTagValue) {
            return ((RectangleTagValue) node).getBounds();
        }
        throw new MScopeException("Tag " + count + " does not contain a rectangle");
    }

    public List<VsiField> collectTags(int count) {
        List<VsiField> collected = new ArrayList<VsiField>();
        VsiField[] array = getTags();
        for (VsiField fld : array) {
            if (fld.getCount() == count) {
                collected.add(fld);
            } else {
                TagNode content = fld.getContent();
                if (content instanceof VolumeValue) {
                    List<VsiField> nested = ((VolumeValue) content).getValue().collectTags(count);
                    if (nested != null) {
                        collected.addAll(nested);
                    }
                }
            }
        }
        return collected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaggedVolume that = (TaggedVolume) o;

        if (kind != that.kind) return false;
        if (index != that.index) return false;
        return tags != null ? tags.equals(that.tags) : that.tags == null;
    }

    @Override
    public int hashCode() {
        int result = tags != null ? tags.hashCode() : 0;
        result = 31 * result + index;
        result = 31 * result + kind;
        return result;
    }

}
