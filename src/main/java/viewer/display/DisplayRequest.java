package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * A request to display a media, compared and hashed by its global reference.
 */
@SuppressWarnings("rawtypes")
public interface DisplayRequest extends AnnotationLayer, Comparable
{
	DisplayRequest NONE = new DisplayRequest()
	{
		@Override
		public URL getUrl()
		{
			return null;
		}

		@Override
		public MediaIdentifier getMediaIdentifier()
		{
			return null;
		}

		@Override
		public Map<String, String> getQueryParameters()
		{
			return Collections.emptyMap();
		}

		@Override
		public String getSourceType()
		{
			return null;
		}

		@Override
		public String getPath()
		{
			return null;
		}

		@Override
		public MediaIdentifier getMediaGlobalReference()
		{
			return null;
		}

		@Override
		public int compareTo(Object o)
		{
			return o == this ? 0 : -1;
		}

		@Override
		public String toString()
		{
			return "DisplayRequest.NONE";
		}
	};

	DisplayRequest EMPTY = NONE;

	/** The reference that identifies the media globally (across media sets). */
	MediaIdentifier getMediaGlobalReference();
}
