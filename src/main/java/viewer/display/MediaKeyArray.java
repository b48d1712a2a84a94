package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A {@link MediaKeyList} held as an immutable list that is replaced as a whole; the listeners are told when it
 * changes.
 */
public class MediaKeyArray extends ValueHolder<Iterable<MediaIdentifier>> implements MediaKeyList {

    public MediaKeyArray(MediaIdentifier[] initialKeys) {
        super(Collections.unmodifiableList(new ArrayList<MediaIdentifier>(Arrays.asList(initialKeys))));
    }

    @Override
    public void setVisible(List<MediaIdentifier> visible) {
        set(Collections.unmodifiableList(new ArrayList<MediaIdentifier>(visible)));
    }

    @Override
    public void clear() {
        set(Collections.<MediaIdentifier>emptyList());
    }
}
