package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

import java.net.URL;
import java.util.Map;

/**
 * A reference to a displayed media (slide): its URL on the media server, its identifier and the query parameters
 * that requests about it carry. Annotations, attributes and reports are kept per reference.
 */
public interface AnnotationLayer
{
	/** No media. {@link #EMPTY} and {@link #DEFAULT} are the same object, so identity checks agree. */
	AnnotationLayer NONE = DisplayRequest.NONE;

	AnnotationLayer EMPTY = NONE;

	AnnotationLayer DEFAULT = NONE;

	/** The URL of the media, {@code null} for {@link #NONE}. */
	URL getUrl();

	/** The identifier of the media within its media set, {@code null} for {@link #NONE}. */
	MediaIdentifier getMediaIdentifier();

	/** The query parameters of the media URL, to pass on to the services. */
	Map<String, String> getQueryParameters();

	/** The kind of source the media comes from, as the media-set service names it. */
	String getSourceType();

	/** The path of the URL (the local file for file URLs). */
	String getPath();

	/** The media identifier as text, under which the collaboration server knows the layer; {@code null} for {@link #NONE}. */
	default String getId()
	{
		MediaIdentifier id = getMediaIdentifier();
		return id == null ? null : id.getId();
	}
}
