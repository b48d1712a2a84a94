/*
 * Registers the attributes feature with the viewer. createComponent picks an API-backed variant
 * when the selection source says media attributes are shown, and a placeholder variant otherwise.
 * The API-backed variant creates one AttributesApi and one AttributeLoader, wires the sidebar, the
 * slide description item and the overlay toggle, and gets each media item's data model from the
 * loader. For every cell and page it builds nested components that seed display state, bind
 * actions and add overlays. The placeholder registers the same keys with empty views and a
 * constant false toggle. Protected factory methods let subclasses change how the API, sidebar and
 * description view are made.
 */
package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.ViewerContext;
import viewer.display.Page;
import viewer.display.Cell;
import viewer.display.ViewerConfig;
import viewer.display.ToggleChoice;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.ObservableValue;
import viewer.display.ConstantValue;
import viewer.display.ActionLookup;
import viewer.display.ActionGroupProvider;
import viewer.display.ActionSet;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.ParameterStore;
import viewer.display.StateSource;
import viewer.display.ModelSource;
import viewer.display.ParameterBoundValue;
import viewer.display.BoundProvider;
import viewer.display.Messages;
import viewer.display.Pair;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesApi;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesApiImpl;
import com.quatetix.mscope.viewer.component.NoDataParameter;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.attributes.overlays.AttributeOverlay;
import com.quatetix.mscope.viewer.component.attributes.overlays.AttributeOverlayModel;
import com.quatetix.mscope.viewer.component.attributes.overlays.AttributeTextOverlay;
import com.quatetix.mscope.viewer.component.attributes.overlays.ManufacturerLogoOverlay;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.ComponentSpec;
import com.quatetix.mscope.viewer.component.ComponentSpecBuilder;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

public class AttributesComponent extends ComponentBase {
	private static final Logger logger = Logger.getLogger(AttributesComponent.class);

	/**
	 * One shared spec: the data model holds AttributeParameter values, the display state holds
	 * AttributeStateParameter values, and the remaining slots use NoDataParameter. Both variants
	 * and the per-page component use it.
	 */
	private static final ComponentSpec<AttributeParameter, NoDataParameter, NoDataParameter, AttributeStateParameter, NoDataParameter> viewFactory = new ComponentSpecBuilder<AttributeParameter, NoDataParameter, NoDataParameter, AttributeStateParameter, NoDataParameter>()
		.dataModel(AttributeParameter.PARAMETERS)
		.displayState(AttributeStateParameter.PARAMETERS)
		.withHandler(new AttributeSpecHandler())
		.build();

	@Override
	public ViewerComponent createComponent(final ViewerContext context) {
		if (context.getSelectionSource().isMediaAttributesShown()) {
			return new ApiAttributesComponent(context, this);
		} else {
			return new NoApiAttributesComponent(context, this);
		}
	}

	@Override
	public String getName() {
		return "attributes";
	}

	static class ApiAttributesComponent extends ModelBackedComponent<AttributeParameter, NoDataParameter, NoDataParameter, AttributeStateParameter, NoDataParameter> {
		private final AttributeLoader attributesLoader;
		private final BoundProvider<SlideViewModel, ActionSet<AttributeAction>> actions;
		private final String sourceId;
		private final Boolean showManufacturerLogo;
		private final Iterable<String> hiddenAttributeNames;
		private final AttributesApi api;

		ApiAttributesComponent(final ViewerContext context, final AttributesComponent viewFactory) {
			super(AttributesComponent.viewFactory, context, viewFactory);

			// The provider is resolved against the viewer context below and bound again for each
			// page, so the sidebar and every page's actions go through one lookup.
			this.actions = context.createProvider(new ActionGroupProvider<AttributeAction>(AttributeAction.actionGroup));
			// The watermark pattern is used only to decide, per page, whether a text overlay is
			// added.
			sourceId = context.getSelectionSource().getWatermarkPattern();
			hiddenAttributeNames = context.getSelectionSource().getAttributesSettings().getExcludedNames();
			showManufacturerLogo = context.getSelectionSource().isManufacturerLogoVisible();
			final AttributesSettings settings = context.getSelectionSource().getAttributesSettings();
			this.api = viewFactory.createAttributesApi(context.getSelectionSource(), context.getMediaCommand());
			// The loader's failure handler logs under the same attributes category as the update
			// errors. The primary policy is the executor that runs both fetch requests.
			attributesLoader = manage(new AttributeLoader(this.api, context.getSourceValue(), new FailureHandler() {
				@Override
				public void handleFailure(final ProcessExecutable request, final Exception error) {
					context.logError("Failed to retrieve attributes", "attributes", error);
				}
			}, context.getPrimaryPolicy(), settings));

			final ActionLookup<AttributeAction> groups = actions.resolve(context);
			// The sidebar model reads the data model observable resolved for this context.
			// Everything created here is passed to manage so that it is destroyed together with
			// this component.
			final SidebarComponent sidebarView = manage(viewFactory.createSidebarView(manage(new AttributeSidebarModel(getDataModelObservable().resolve(context))), groups, settings));
			ToggleChoice action = manage(new ToggleChoice(
				"attributes",
				Messages.get("viewer.views.tools.attributes.label"),
				Messages.get("viewer.views.tools.attributes")
			));
			// The attributes toggle is tied to the unload lifecycle and the description item to
			// the load lifecycle.
			manage(context.getUnloadLifecycle().createView(action, sidebarView));

			action = manage(new SlideDescriptionSidebarItem(context.getSlideDescriptions()));
			manage(context.getLoadLifecycle().createView(action, manage(viewFactory.createDescriptionView(context))));

			// The attributeOverlay toggle reads and writes overlayVisible in the display state
			// through a ParameterBoundValue.
			manage(context.registerToggleAction(
				"attributeOverlay",
				groups.getAction(AttributeAction.toggleOverlayAction),
				manage(new ParameterBoundValue(AttributeStateParameter.overlayVisible, getDisplayStateObservable().resolve(context)))
			));
		}

		@Override
		protected Pair<ModelSource<AttributeParameter>, Destroyable> createDataModelFactory(final MediaIdentifier mediaId) {
			// Each media item gets its own model from the shared loader. Destroyable.NONE is
			// paired with it because the loader, which is managed by this component, issues the
			// requests.
			return new Pair<ModelSource<AttributeParameter>, Destroyable>(
				attributesLoader.loadAttributes(mediaId),
				Destroyable.NONE
			);
		}

		/**
		 * Protected hooks that let subclasses supply derived nested components. The build methods
		 * only delegate to them.
		 */
		protected SlideAttributesComponent newSlideComponent(final Cell context) {
			return new SlideAttributesComponent(context);
		}

		@Override
		protected ComponentHandler buildComponent(final Cell context) {
			return newSlideComponent(context);
		}

		public class SlideAttributesComponent extends ImageDisplayComponent<AttributeParameter, NoDataParameter, NoDataParameter, AttributeStateParameter, NoDataParameter> {
			SlideAttributesComponent(final Cell context) {
				super(context, ApiAttributesComponent.this);
			}

			protected ImageAttributesComponent newImageComponent(final Page context) {
				return new ImageAttributesComponent(context);
			}

			@Override
			protected ViewComponent buildRenderer(final Page context) {
				return newImageComponent(context);
			}

			public class ImageAttributesComponent extends ManagedComponent<AttributeParameter, NoDataParameter, NoDataParameter, AttributeStateParameter, NoDataParameter> {
				private Page slideContext;

				ImageAttributesComponent(final Page context) {
					super(AttributesComponent.viewFactory, context, SlideAttributesComponent.this);
					slideContext = context;
					final ObservableValue window = context.getSlideDescription();
					final StateSource<AttributeParameter> state = getDataModel();
					final StateSource<AttributeStateParameter> viewState = getDisplayModel();

					// The display state is seeded before the overlay model and the actions are
					// created, so they start with the hidden names and the selection source's
					// chosen attributes.
					viewState.update(new ParameterTransaction<AttributeStateParameter>() {
						@Override
						public void apply(final ParameterEditor<AttributeStateParameter> editor) {
							editor.set(AttributeStateParameter.HIDDEN_ATTRIBUTE_NAMES, hiddenAttributeNames);
							editor.set(AttributeStateParameter.selectedAttributes, context.getWindowState().getViewer().getSelectionSource().getAttributesToDisplay());
						}
					});

					final AttributeOverlayModel overlayModel = manage(new AttributeOverlayModel(state, viewState));
					// One action group is made per page from that page's state, window state and
					// executor, and is bound to the shared provider for this page only.
					final ActionSet<AttributeAction> actionGroup = manage(AttributeAction.createActionGroup(
						state,
						viewState,
						overlayModel,
						window,
						api,
						context,
						context.getWindowState().getViewer().getPrimaryPolicy(),
						context.getWindowState()
					));
					manage(actions.bind(context, actionGroup));

					// A text overlay is added only when the watermark pattern is not empty. The
					// attribute overlay is always added, and the logo overlay is added at the S
					// position, hidden on mouse over, only when the setting is on.
					if (!TextUtils.isEmpty(sourceId)) {
						manage(context.addRenderer(manage(new AttributeTextOverlay(sourceId, state))));
					}
					manage(context.addRenderer(manage(new AttributeOverlay(viewState, overlayModel))));

					if (showManufacturerLogo) {
						manage(context.addOverlay("attributes", manage(new ManufacturerLogoOverlay(window)), OverlayComponentPosition.S,
							InteractiveImageDisplayContext.VisibilityOption.HIDE_ON_MOUSE_OVER));
					}
				}

				@Override
				protected void onSlideDescribedHook(final DisplayedSlideDescription description, final MediaSetItem slide) {
					final ParameterStore<AttributeParameter> model = getDataModel();
					// Because && binds tighter than ||, the model is rebuilt when the slide
					// changed, or when SLIDE_ATTRIBUTES is still unset and the render mode has
					// attributes. Example: an unchanged slide whose slide attributes are already
					// set is skipped.
					if (slide.hasChanged() || !model.isSet(AttributeParameter.SLIDE_ATTRIBUTES) && description.getRenderMode().hasAttributes()) {
						model.update(new ParameterTransaction<AttributeParameter>() {
							@Override
							public void apply(final ParameterEditor<AttributeParameter> editor) {
								// The attributes are cleared even when slide attributes are
								// disabled, so turning the setting off leaves the map empty after
								// the next refresh.
								editor.clear(AttributeParameter.SLIDE_ATTRIBUTES);
								final AttributesSettings settings = slideContext.getWindowState().getViewer().getSelectionSource().getAttributesSettings();
								if (settings.isSlideAttributesEnabled()) {
									// Uses the same exclusion rule as the API attributes, with the
									// list read from the current settings for each attribute.
									for (final NamedValue attribute : description.getRenderMode().getAttributes()) {
										final List<String> excludedNames = settings.getExcludedNames();
										final String name = attribute.getName();
										if (!excludedNames.contains(name)) {
											editor.put(AttributeParameter.SLIDE_ATTRIBUTES, name, attribute.getValue());
										}
									}
								}
							}
						});
					}
				}
			}
		}
	}

	static class NoApiAttributesComponent extends ModelBackedComponent<AttributeParameter, NoDataParameter, NoDataParameter, AttributeStateParameter, NoDataParameter> {
		NoApiAttributesComponent(final ViewerContext context, final AttributesComponent viewFactory) {
			super(AttributesComponent.viewFactory, context, viewFactory);
			// The placeholder keeps the same toggle keys but shows SidebarComponent.NONE, so the
			// entries exist with nothing behind them.
			manage(context.getUnloadLifecycle().createView(new ToggleChoice(
				"attributes",
				Messages.get("viewer.views.tools.attributes.label"),
				Messages.get("viewer.views.tools.attributes")
			), SidebarComponent.NONE));
			manage(context.getLoadLifecycle().createView(SlideDescriptionSidebarItem.slideDescriptionItem, SidebarComponent.NONE));
			// The overlay toggle uses the static action group, and its value is the constant
			// false.
			manage(context.registerToggleAction(
				"attributeOverlay",
				AttributeAction.actionGroup.getAction(AttributeAction.toggleOverlayAction),
				new ConstantValue(false)
			));
		}

		@Override
		protected ComponentHandler buildComponent(final Cell context) {
			// No per-cell component is built, so there are no pages, actions or overlays.
			return ComponentHandler.NO_COMPONENT;
		}
	}

	/**
	 * Create a <code>AttributesApi</code> object for the given viewer config and media command channel.
	 * The viewer config is checked for the attributes api URL and if found, it will construct
	 * and return a <code>AttributesApi</code> based on the found URL.  If no valid URL is found, the
	 * returned <code>AttributesApi</code> will not be capable of retrieving any attributes.
	 * @param viewerConfig Viewer config
	 * @param mediaCommand Media command channel
	 * @return The new <code>AttributesApi</code> object
	 */
	protected AttributesApi createAttributesApi(final ViewerConfig viewerConfig, final MediaCommChannel mediaCommand) {
		final String apiUrl = viewerConfig.getAttributesApiUrl();

		// Only a malformed URL is logged; an empty setting falls through to the no-attributes API
		// without a message.
		if (!TextUtils.isEmpty(apiUrl)) {
			try {
				final URL url = new URL(apiUrl);
				// The media channel is opened only after the URL has parsed.
				return new AttributesApiImpl(mediaCommand.open(url));
			} catch (final MalformedURLException malformedEx) {
				logger.warn("Invalid annotation API URL: " + apiUrl);
			}
		}

		return AttributesApi.NO_ATTRIBUTES_API;
	}

	/**
	 * Create the sidebar view for the slide attributes.
	 * @param context Sidebar attribute model
	 * @param actions Sidebar actions
	 * @param excludedNames Attribute settings, including the names to exclude
	 * @return The new sidebar view
	 */
	protected SidebarComponent createSidebarView(final AttributeSidebarModel context, final ActionLookup<AttributeAction> actions, final AttributesSettings excludedNames) {
		// The update and overlay-selection actions come from the same lookup that supplies the
		// page actions and the overlay toggle.
		return new AttributeSidebarView(
			context,
			actions.getAction(AttributeAction.updateAction),
			actions.getAction(AttributeAction.selectOverlayAttributesAction),
			excludedNames
		);
	}

	/**
	 * Create a slide description view.
	 * @param context Component context
	 * @return The new slide description view
	 */
	protected SidebarComponent createDescriptionView(final ViewerContext context) {
		return new SlideDescriptionSidebarContent(context.getSlideDescriptions());
	}
}
