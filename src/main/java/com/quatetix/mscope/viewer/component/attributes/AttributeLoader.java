/*
 * Builds the attribute model for one media item in two asynchronous steps. loadAttributes looks up
 * the item's annotation layer and returns an empty caching model at once. Unless the layer is
 * NONE, it also submits a permissions request to the executor. PermissionsCallback writes the
 * returned permissions into that same model and, only when they include READ, submits a second
 * request. That request's AttributesCallback fills the attribute map and the flagged-name set.
 * Both requests share the API, failure handler and executor given to the constructor, and both
 * converters are instance fields that destroy clears.
 */
package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.ActionExecutor;
import viewer.display.AnnotationLayer;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MediaSetHolder;
import viewer.display.ParameterEditor;
import viewer.display.ParameterStore;
import viewer.display.ParameterTransaction;
import viewer.display.ValueSource2;
import viewer.display.ModelSource;
import viewer.display.CachingModelSource;
import viewer.display.Pair;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.ConversionExecutable;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesApi;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesConstants;

import java.util.List;

class AttributeLoader implements Destroyable {
	private final AttributesApi api;
	private final ValueSource2<MediaSetHolder> mediaSession;
	private final FailureHandler failureHandler;
	private final ActionExecutor executor;
	/**
	 * Read each time an attributes result arrives, for the API-attributes switch and for the list
	 * of names to leave out.
	 */
	private final AttributesSettings excludedNames;

	AttributeLoader(
		final AttributesApi api,
		final ValueSource2<MediaSetHolder> mediaSession,
		final FailureHandler failureHandler,
		final ActionExecutor context,
		final AttributesSettings excludedNames
	) {
		this.api = api;
		this.mediaSession = mediaSession;
		this.failureHandler = failureHandler;
		executor = context;
		this.excludedNames = excludedNames;
	}

	@Override
	public void destroy() {
		// Both fields are read whenever a request is built, in loadAttributes and in
		// PermissionsCallback, so a request built after destroy would be given null here.
		permissionsFetcher = null;
		attributesFetcher = null;
	}

	public ModelSource<AttributeParameter> loadAttributes(final MediaIdentifier mediaId) {
		// The media must already have an entry in the current media set, because the layer is read
		// straight from that entry.
		final AnnotationLayer layer = mediaSession.getValue().getEntry(mediaId).getLayer();
		// The model is returned before either request completes, so callers see permissions and
		// attributes arrive later as updates to this same store.
		final CachingModelSource<AttributeParameter> state = new CachingModelSource<AttributeParameter>(AttributeParameter.PARAMETERS);

		// With a NONE layer nothing is requested, and the returned model stays empty.
		if (layer != AnnotationLayer.NONE) {
			final ProcessExecutable request = new ConversionExecutable<>(permissionsFetcher, layer);
			request.setResultSink(new PermissionsCallback(layer, state));
			request.setFailureHandler(failureHandler);
			executor.execute(request);
		}

		return state;
	}

	/**
	 * Called through the executor with the layer as input, and turns it into that layer's
	 * permission list by asking the API.
	 */
	private ResultConverter<AnnotationLayer, Iterable<AttributesConstants.Permission>> permissionsFetcher = new ResultConverter<AnnotationLayer, Iterable<AttributesConstants.Permission>>() {
		@Override
		public Iterable<AttributesConstants.Permission> convert(final AnnotationLayer mediaId) throws Exception {
			return api.getPermissions(mediaId);
		}
	};

	/**
	 * Second-stage converter, used only after a permission list containing READ has been stored.
	 * It yields each attribute paired with a flag.
	 */
	private ResultConverter<AnnotationLayer, Iterable<Pair<NamedValue, Boolean>>> attributesFetcher = new ResultConverter<AnnotationLayer, Iterable<Pair<NamedValue, Boolean>>>() {
		@Override
		public Iterable<Pair<NamedValue, Boolean>> convert(final AnnotationLayer mediaId) throws Exception {
			return api.listAttributes(mediaId);
		}
	};

	private class PermissionsCallback implements ResultSink {
		private final AnnotationLayer mediaId;
		private final ParameterStore<AttributeParameter> state;

		private PermissionsCallback(final AnnotationLayer mediaId, final ParameterStore<AttributeParameter> state) {
			this.mediaId = mediaId;
			this.state = state;
		}

		/**
		 * The permissions are stored before the READ check below because that check reads them
		 * back from the store rather than from the raw list.
		 */
		public void onPermissions(final Iterable<AttributesConstants.Permission> permissions) {
			state.update(new ParameterTransaction<AttributeParameter>() {
				@Override
				public void apply(final ParameterEditor<AttributeParameter> editor) {
					editor.set(AttributeParameter.PERMISSIONS, permissions);
				}
			});

			// If read permission, fetch attributes
			if (state.contains(AttributeParameter.PERMISSIONS, AttributesConstants.Permission.READ)) {
				// The chained request reuses this callback's layer and store, so the attributes
				// land in the same model that loadAttributes returned.
				final ProcessExecutable request = new ConversionExecutable<>(attributesFetcher, mediaId);
				request.setResultSink(new AttributesCallback(state));
				request.setFailureHandler(failureHandler);
				executor.execute(request);
			}
		}

		@Override
		public void onResult(final Object result) {
			// Results arrive untyped. The cast holds because this sink is only attached to the
			// permissions request.
			onPermissions((Iterable<AttributesConstants.Permission>) result);
		}
	}

	private class AttributesCallback implements ResultSink {
		private final ParameterStore<AttributeParameter> state;

		private AttributesCallback(final ParameterStore<AttributeParameter> state) {
			this.state = state;
		}

		public void onAttributes(final Iterable<Pair<NamedValue, Boolean>> attributes) {
			state.update(new ParameterTransaction<AttributeParameter>() {
				@Override
				public void apply(final ParameterEditor<AttributeParameter> editor) {
					// When API attributes are switched off, the transaction makes no edits and the
					// model keeps only its permissions.
					if (excludedNames.isApiAttributesEnabled()) {
						for (final Pair<NamedValue, Boolean> namedValueBooleanPair : attributes) {
							final List<String> excludedNames = AttributeLoader.this.excludedNames.getExcludedNames();
							final String name = namedValueBooleanPair.first.getName();
							// Example: with excluded names [scanner], the results (scanner, X,
							// true) and (stain, HE, true) put only stain into the map and add it
							// to the flagged set. A name is flagged only when it also went into
							// the map.
							if (!excludedNames.contains(name)) {
								editor.put(AttributeParameter.ATTRIBUTES, name, namedValueBooleanPair.first.getValue());
								if (namedValueBooleanPair.second) {
									editor.add(AttributeParameter.FLAGGED_ATTRIBUTES, name);
								}
							}
						}
					}
				}
			});
		}

		@Override
		public void onResult(final Object result) {
			onAttributes((Iterable<Pair<NamedValue, Boolean>>) result);
		}
	}
}
