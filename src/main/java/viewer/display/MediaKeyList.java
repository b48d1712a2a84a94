package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

/**
 * The identifiers of the media shown (the visible thumbnails): set by the view that shows them, observed by the
 * thumbnail loader.
 */
public interface MediaKeyList extends MediaKeySource<MediaIdentifier>, MediaKeyProvider<MediaIdentifier> {
}
