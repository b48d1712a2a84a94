/*
 * A cache that builds, for each AnnotationLayer, an observable slide description that starts as
 * REQUESTED and becomes AVAILABLE or FAILED once a producer reports back. createEntry looks the
 * layer's media up in the current media set, picks the first producer that supports the request,
 * and builds a ProducingSlideModel. That model starts production in its constructor and acts as
 * both result sink and failure handler, replacing the held description as results come in.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

import java.util.Arrays;

public class SlideModelProvider extends AbstractCache<AnnotationLayer, ValueSource<DisplayedSlideDescription>, ObservableValue<DisplayedSlideDescription>, ObservableValue<DisplayedSlideDescription>>
{
	private final ValueSource2<MediaSetHolder> mediaSetProvider;
	private final Iterable<SlideModelProducer> producers;

	public SlideModelProvider(ValueSource2<MediaSetHolder> mediaSetProvider, SlideModelProducer... producers)
	{
		this.mediaSetProvider = mediaSetProvider;
		this.producers = Arrays.asList(producers);
	}

	@Override
	protected boolean isSameModel(ObservableValue<DisplayedSlideDescription> element, ValueSource<DisplayedSlideDescription> description)
	{
		// Entries match only by object identity.
		return element == description;
	}

	@Override
	public CacheReference<AnnotationLayer, ValueSource<DisplayedSlideDescription>, ObservableValue<DisplayedSlideDescription>, ObservableValue<DisplayedSlideDescription>> createEntry(AnnotationLayer presentation)
	{
		MediaSetItem mediaSet = mediaSetProvider.getValue().getEntry(presentation.getMediaIdentifier());

		// Media missing from the current set is rejected before any producer is tried.
		if (mediaSet == MediaSetItem.UNKNOWN)
			throw new IllegalArgumentException("Unknown media: " + presentation);

		// Producers are tried in constructor order; the first that supports the request wins.
		for (SlideModelProducer producer : producers)
			if (producer.supports((DisplayRequest) presentation))
				return new ProducingSlideModel(presentation, producer, mediaSet);

		throw new IllegalArgumentException("No suitable slide model producer found for " + presentation.getUrl());
	}

	@Override
	protected void onEvict(CacheReference model)
	{
	}

	/**
	 * Reuses RequestedSlide, so a failed slide still reports an empty render mode and the default
	 * format.
	 */
	private static class FailedSlide extends RequestedSlide
	{
		private FailedSlide(AnnotationLayer request, MediaSetItem mediaType)
		{
			super(request, mediaType);
		}

		@Override
		public MediaState getMediaState()
		{
			return MediaState.FAILED;
		}
	}

	/**
	 * Takes presentation and format from the produced MediaInfo.
	 */
	private static class AvailableSlide implements DisplayedSlideDescription
	{
		private final MediaInfo resource;
		private final MediaSetItem mediaType;

		private AvailableSlide(MediaInfo resource, MediaSetItem mediaType)
		{
			this.resource = resource;
			this.mediaType = mediaType;
		}

		@Override
		public MediaSetItem getMediaSet()
		{
			return mediaType;
		}

		@Override
		public AnnotationLayer getPresentation()
		{
			return resource.getSource();
		}

		@Override
		public MediaInfo getRenderMode()
		{
			return resource;
		}

		@Override
		public ImageLayout getFormat()
		{
			return resource.getMetadata();
		}

		@Override
		public MediaState getMediaState()
		{
			return MediaState.AVAILABLE;
		}
	}

	private static class RequestedSlide implements DisplayedSlideDescription
	{
		private final AnnotationLayer request;
		private final MediaSetItem mediaType;

		private RequestedSlide(AnnotationLayer request, MediaSetItem mediaType)
		{
			this.request = request;
			this.mediaType = mediaType;
		}

		@Override
		public MediaSetItem getMediaSet()
		{
			return mediaType;
		}

		@Override
		public AnnotationLayer getPresentation()
		{
			return request;
		}

		@Override
		public MediaInfo getRenderMode()
		{
			return MediaInfo.empty;
		}

		@Override
		public ImageLayout getFormat()
		{
			return VirtualSlideFactory.DEFAULT_IMAGE;
		}

		@Override
		public MediaState getMediaState()
		{
			return MediaState.REQUESTED;
		}
	}

	private static class ProducingSlideModel extends SlideModelBase implements FailureHandler, ResultSink
	{
		private final MutableValue<DisplayedSlideDescription> holder;

		private ProducingSlideModel(AnnotationLayer request, SlideModelProducer producer, MediaSetItem mediaSetItem)
		{
			super(request);
			// Set before produce runs, because the callbacks read the media set from the current
			// value.
			holder = new MutableValue<DisplayedSlideDescription>(new RequestedSlide(request, mediaSetItem));
			producer.produce((DisplayRequest) request, this, this);
		}

		public ValueSource<DisplayedSlideDescription> getHolder()
		{
			return holder;
		}

		@Override
		public void destroy()
		{
			holder.destroy();
		}

		public void onResourceReady(MediaInfo mediaInfo)
		{
			// The media set carries over from the previous description.
			holder.setValue(new AvailableSlide(mediaInfo, holder.getValue().getMediaSet()));
		}

		@Override
		public void handleFailure(ProcessExecutable executable, Exception exception)
		{
			// Keeps the presentation and media set, changing only the state.
			holder.setValue(new FailedSlide(holder.getValue().getPresentation(), holder.getValue().getMediaSet()));
		}

		@Override
		public ValueSource<DisplayedSlideDescription> getModel()
		{
			return getHolder();
		}

		@Override
		public void onResult(Object value)
		{
			// A value that is not a MediaInfo throws ClassCastException here.
			onResourceReady((MediaInfo) value);
		}
	}
}
