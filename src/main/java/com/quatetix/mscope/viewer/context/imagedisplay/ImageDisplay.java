/*
 * Two observable values, the media set and the displayed slide description, drive a synchronized
 * state machine that sends lifecycle callbacks to view components and to their per-context slide
 * components. The constructor wires the state values, image view, collaboration, display
 * controller, actions and production error handler, then reports the controller to the context as
 * opened. start must be called before any state change has an effect: it creates buttons, bindings
 * and components, then sets started. destroy reverses this: it reports the close, detaches the
 * listeners, stops and deactivates every component, and destroys everything tracked by the
 * ButtonFactory.
 */
package com.quatetix.mscope.viewer.context.imagedisplay;

import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.AnnotationLayer;
import viewer.display.ChangeListener4;
import viewer.display.Collaboration;
import viewer.display.ColorDisplayItem;
import viewer.display.ImageBufferSource;
import viewer.display.ImageSlideView;
import viewer.display.ImageSource2;
import viewer.display.ListenerState;
import viewer.display.Messages;
import viewer.display.MediaInfo;
import viewer.display.MutableValue;
import viewer.display.NamedDisplayContext;
import viewer.display.ObservableValue;
import viewer.display.Page;
import viewer.display.Pair;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;
import viewer.display.ViewerContext2;
import viewer.display.ViewerSource;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.emapiclient.provider.ImageProductionEvent;
import com.quatetix.mscope.emapiclient.provider.ImageSource;
import com.quatetix.mscope.viewer.component.ComponentAction;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewConstants;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageProductionErrorHandler;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayContextImpl;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayView;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * This is the view that presents the image for a slide
 * 
 */
public class ImageDisplay implements Destroyable {
	
	/**
	 * Everything passed to track here is destroyed together at the end of destroy().
	 */
	private final ButtonFactory disposables = new ButtonFactory();
	private final ViewerSource displayContext;
	private final ImageSlideView imageView;
	protected final ActionSet<ImageDisplayAction> actions;
	private final ImageDisplayContextImpl displayController;
	private final List<ViewComponent> components = new LinkedList<ViewComponent>();
	private final List<ComponentAction> slideComponents = new LinkedList<ComponentAction>();
	private final Collaboration collaboration;
	private final ObservableValue<MediaSetItem> mediaSetState;
	private final ObservableValue<DisplayedSlideDescription> slideState;
	private final ChangeListener4<ImageSource, ImageProductionEvent> productionListener;
	/**
	 * False until start has finished, so updateState and the notify methods ignore value changes
	 * that arrive earlier.
	 */
	private volatile boolean started;
	/**
	 * The last layers announced to components; NONE means none, and equality with these skips
	 * repeated notifications.
	 */
	private AnnotationLayer currentMedia;
	private AnnotationLayer currentSlide;
	private static final Logger logger = Logger.getLogger(ImageDisplay.class);
	
	/**
	 * This method creates the display
	 * 
	 * @param displayContext
	 *            the context the display will draw slides for
	 * @param initialMedia
	 *            the media to open the viewer with
	 */
	public ImageDisplay(final ViewerSource displayContext, final AnnotationLayer initialMedia) {
		this.started = false;
		this.currentMedia = AnnotationLayer.NONE;
		this.currentSlide = AnnotationLayer.NONE;
		this.displayContext = displayContext;
		final ViewerContext2 viewer = displayContext.getViewer2();
		// Starts as EMPTY, so no media counts as open until a value is set; field initializers run
		// before this body, so mediaSetListener is already non-null here.
		MutableValue mediaSetValue = this.disposables.track(new MutableValue(MediaSetItem.EMPTY));
		this.mediaSetState = mediaSetValue;
		this.mediaSetState.addListener(this.mediaSetListener);

		ValueHolder slideHolder = this.disposables.track(new ValueHolder(DisplayedSlideDescription.EMPTY));
		this.slideState = slideHolder;
		this.slideState.addListener(this.slideListener);

		ImageDisplayView image = this.disposables.track(new ImageDisplayView(this.disposables.track(new ImageBufferSource()),mediaSetState,slideState));
		// Goes through the overridable createImageView, so a subclass can supply a different view.
		this.imageView = this.disposables.track(createImageView(image, this.slideState, viewer.getProviderState(),
				displayContext.getProviderMode()));
		this.collaboration = this.disposables.track(new Collaboration());
		this.displayController = this.disposables.track(new ImageDisplayContextImpl(displayContext, 
				this.mediaSetState, this.slideState, this.imageView, initialMedia,viewer.getSelectionSource().getNumberFormatting()));
		// The actions get the mutable holders directly, so they can change the media set and slide
		// that the listeners react to.
		this.actions = ImageDisplayAction.createActions(mediaSetValue, slideHolder, viewer.getDescriptionValue(), viewer.getSourceValue(),
				this.collaboration, this.displayController.getModelObserver(), displayContext.getActionEvents());

		// Image production errors from the view's provider are reported through the context's
		// action events.
		this.productionListener = new ImageProductionErrorHandler(displayContext.getActionEvents());
		this.imageView.getProvider().addListener(this.productionListener);
		// Paired with onSlideClosed in destroy, which reports the same controller.
		displayContext.onSlideOpened(this.displayController);
	}

	@Override
	public void destroy() {
		// The close is reported and both listeners detached first, so no updateState runs while
		// components are being torn down.
		this.displayContext.onSlideClosed(this.displayController);
		this.mediaSetState.removeListener(this.mediaSetListener);
		this.mediaSetListener = null;
		this.slideState.removeListener(this.slideListener);
		this.slideListener = null;

		// Slide components are moved to no slide, stopped and deactivated; view components below
		// also get onRelease before deactivation.
		for (ComponentAction component : this.slideComponents) {
			component.onSlideChanged(AnnotationLayer.NONE);
			component.onStop();
			component.deactivate();
		}

		this.slideComponents.clear();

		for (ViewComponent component : this.components) {
			component.onSlideChanged(AnnotationLayer.NONE);
			component.onStop();
			component.onRelease();
			component.deactivate();
		}

		this.components.clear();
		this.imageView.getProvider().removeListener(this.productionListener);
		// Also releases the buttons and bindings that start tracked.
		this.disposables.destroy();
	}

	public Page getDisplayController() {
		return this.displayController;
	}

	public JComponent getImageView() {
		return this.imageView.getRootComponent();
	}

	/**
	 * Creates buttons for four actions and five bindings, then builds components, in order:
	 * components from handlers, presenters for pending layers, named values, then listener states.
	 * The later steps loop over this.components, so createComponents must come first. Setting
	 * started and calling updateState last applies any media or slide already set before start.
	 */
	public void start(Iterable<ComponentHandler> componentHandlers) {
		this.disposables.track(this.displayController.createButton(this.actions
				.getAction(ImageDisplayAction.switchMediaAction)));
		this.disposables.track(this.displayController.createButton(this.actions
				.getAction(ImageDisplayAction.switchMediaByIdentifierAction)));
		this.disposables.track(this.displayController.createButton(this.actions
				.getAction(ImageDisplayAction.switchSlideAction)));
		this.disposables.track(this.displayController.createButton((ActionState) this.actions
				.getAction(ImageDisplayAction.resetViewAction)));
		this.disposables.track(this.displayController.getMediaSets2().bind(this.displayController, this.displayController.getMediaSetSource()));
		this.disposables.track(this.displayController.getSlideDescriptions2().bind(this.displayController, this.displayController.getSlideDescription()));
		this.disposables.track(this.displayController.getImageSources().bind(this.displayController, this.imageView.getImagePositionProvider()));
		this.disposables.track(this.displayController.getSlideAttributes().bind(this.displayController, this.imageView.getHoverState()));
		this.disposables.track(this.displayController.getSlideStates().bind(this.displayController, this.displayController.getSlideSetSnapshot()));
		createComponents(componentHandlers);
		createSlideComponents(this.displayController.drainPendingLayers());
		propagateValues(this.displayController.drainPendingHandlers());
		notifyEvents(this.displayController.drainPendingMediaBoxes());
		this.started = true;
		updateState();
	}

	/**
	 * Runs in two passes: every component is created, then onStart is called on each. A failing
	 * handler or onStart is logged and skipped, and NO_COMPONENT results are dropped.
	 */
	private void createComponents(Iterable<ComponentHandler> componentHandlers) {
		for (ComponentHandler handler : componentHandlers) {
			try {
				ViewComponent component = handler.handle(this.displayController);

				if (component != ViewComponent.NO_COMPONENT) {
					this.components.add(component);
				}
			} catch (Exception e) {
				String desc = handler.getDescription();
				this.displayController.logError(Messages.get("viewer.startup.failure.component",
						new Object[] { desc }), desc, e);
			}
		}

		for (ViewComponent component : this.components) {
			try {
				component.onStart();
			} catch (Exception e) {
				String desc = component.getDescription();
				this.displayController.logError(
						Messages.get("viewer.startup.failure.component", new Object[] { desc }), desc,
						e);
			}
		}
	}

	/**
	 * Asks every component for a presenter for every context; for example, 2 contexts and 3
	 * components give up to 6 slide components, minus any NONE results or failures.
	 */
	private void createSlideComponents(Iterable<NamedDisplayContext> contexts) {
		for (NamedDisplayContext context : contexts) {
			for (ViewComponent component : this.components) {
				try {
					ComponentAction slideComponent = component.createPresenter(context);

					if (slideComponent != ComponentAction.NONE) {
						this.slideComponents.add(slideComponent);
					}
				} catch (Exception e) {
					String desc = component.getDescription();
					this.displayController.logError(
							Messages.get("viewer.startup.failure.component", new Object[] { desc }), desc,
							e);
				}
			}
		}
	}

	/**
	 * A "collaboration" pair also sets the collaboration's action modifier, and every pair still
	 * produces a named task on each component.
	 */
	private void propagateValues(Iterable<Pair<String, ActionModifier>> values) {
		for (Pair<String, ActionModifier> value : values) {
			if ("collaboration".equals(value.first)) {
				this.collaboration.setActionModifier((ActionModifier) value.second);
			}

			for (ViewComponent component : this.components) {
				try {
					this.disposables.track(component.createNamedTask((String) value.first, (ActionModifier) value.second));
				} catch (Exception e) {
					String desc = component.getDescription();
					this.displayController.logError(
							Messages.get("viewer.startup.failure.component", new Object[] { desc }), desc,
							e);
				}
			}
		}
	}

	/**
	 * One tracked task per state per component, so all of them end in destroy.
	 */
	private void notifyEvents(Iterable<ListenerState> states) {
		for (ListenerState state : states) {
			for (ViewComponent component : this.components) {
				try {
					this.disposables.track(component.createTask(state));
				} catch (Exception e) {
					String desc = component.getDescription();
					this.displayController.logError(
							Messages.get("viewer.startup.failure.component", new Object[] { desc }), desc,
							e);
				}
			}
		}
	}

	private static enum State {
		CLOSED, MEDIA_OPEN, SLIDE_PREPARED, SLIDE_OPEN;
	}

	private State state = State.CLOSED;

	/**
	 * Moves through the states one step at a time within a single call: CLOSED with a media layer
	 * opens media, a presentation layer prepares the slide, and a non-empty render mode opens it.
	 * For example, a CLOSED display with a media layer, presentation A and a render mode goes
	 * CLOSED to MEDIA_OPEN to SLIDE_PREPARED to SLIDE_OPEN in one call.
	 */
	private synchronized void updateState() {
		if (this.started) {
			logger.debug("Updating state: Starting");

			try {
				MediaSetItem mediaSet = this.mediaSetState.getValue();

				if ((this.state == State.CLOSED) && (mediaSet.getLayer() != AnnotationLayer.NONE)) {
					openMedia(mediaSet);
					this.state = State.MEDIA_OPEN;
				}

				DisplayedSlideDescription slide = this.slideState.getValue();

				if ((this.state == State.MEDIA_OPEN) && (slide.getPresentation() != AnnotationLayer.NONE)) {
					setCurrentMedia(slide.getPresentation());
					this.state = State.SLIDE_PREPARED;
				}

				// The slide value is read again before each later check, so each check uses the
				// current value, not the one read earlier.
				slide = this.slideState.getValue();

				if ((this.state == State.SLIDE_PREPARED) && (slide.getRenderMode() != MediaInfo.empty)) {
					openSlide(slide, mediaSet);
					this.state = State.SLIDE_OPEN;
				}

				slide = this.slideState.getValue();

				// A presentation back at NONE hides the slide and drops back to MEDIA_OPEN.
				if (((this.state == State.SLIDE_PREPARED) || (this.state == State.SLIDE_OPEN))
						&& (slide.getPresentation() == AnnotationLayer.NONE)) {
					if ((this.state == State.SLIDE_PREPARED) || (this.state == State.SLIDE_OPEN)) {
						hideSlide();
					}

					this.state = State.MEDIA_OPEN;
				}

				// An EMPTY media set hides any slide, stops all components unless already CLOSED,
				// and returns to CLOSED.
				if (mediaSet == MediaSetItem.EMPTY) {
					if ((this.state == State.SLIDE_PREPARED) || (this.state == State.SLIDE_OPEN)) {
						hideSlide();
					}

					if (this.state != State.CLOSED) {
						showSlide();
					}

					this.state = State.CLOSED;
				}

				logger.debug("Update state: Complete");
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Error while displaying image (update state)", e);
			}
		}
	}

	/**
	 * Only acts after start and when the media set has a layer; view components are notified
	 * before slide components.
	 */
	private synchronized void openMedia(MediaSetItem mediaSet) {
		AnnotationLayer openMedia = mediaSet.getLayer();

		if ((this.started) && (openMedia != AnnotationLayer.NONE)) {
			for (ViewComponent component : this.components) {
				component.onMediaSetChanged(mediaSet);
			}

			for (ComponentAction component : this.slideComponents) {
				component.onMediaSetChanged(mediaSet);
			}
		}
	}

	/**
	 * Skips a layer equal to currentMedia, so the same layer is announced once until hideSlide
	 * resets it.
	 */
	private synchronized void setCurrentMedia(AnnotationLayer mediaId) {
		if ((this.started) && (mediaId != AnnotationLayer.NONE)
				&& (!this.currentMedia.equals(mediaId))) {
			this.currentMedia = mediaId;

			for (ViewComponent component : this.components) {
				component.onSlideChanged(mediaId);
			}

			for (ComponentAction component : this.slideComponents) {
				component.onSlideChanged(mediaId);
			}
		}
	}

	/**
	 * Fires only for the layer already set by setCurrentMedia and not yet described; for example,
	 * with currentMedia A and currentSlide NONE, presentation A notifies once, and a second call
	 * with A is skipped.
	 */
	private synchronized void openSlide(DisplayedSlideDescription descriptor, MediaSetItem mediaSet) {
		AnnotationLayer slideId = descriptor.getPresentation();

		if ((this.started) && (slideId != AnnotationLayer.NONE)
				&& (!this.currentSlide.equals(slideId))
				&& (this.currentMedia.equals(slideId))) {
			this.currentSlide = slideId;

			for (ViewComponent component : this.components) {
				component.onSlideDescribed(descriptor, mediaSet);
			}

			for (ComponentAction component : this.slideComponents) {
				component.onSlideDescribed(descriptor, mediaSet);
			}
		}
	}

	/**
	 * Resets both layers to NONE, so reopening the same layer later notifies the components again.
	 */
	private synchronized void hideSlide() {
		this.currentMedia = AnnotationLayer.NONE;
		this.currentSlide = AnnotationLayer.NONE;

		for (ViewComponent component : this.components) {
			component.onSlideChanged(AnnotationLayer.NONE);
		}

		for (ComponentAction component : this.slideComponents) {
			component.onSlideChanged(AnnotationLayer.NONE);
		}
	}

	/**
	 * Calls onStop on every view and slide component; it is reached only when the media set
	 * becomes EMPTY and the state was not CLOSED.
	 */
	private synchronized void showSlide() {
		for (ViewComponent component : this.components) {
			component.onStop();
		}

		for (ComponentAction component : this.slideComponents) {
			component.onStop();
		}
	}

	/**
	 * Any change to either value reruns the whole updateState, not only the step for that value.
	 */
	private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
		@Override
		public void valueChanged(ObservableValue<DisplayedSlideDescription> source,
				final DisplayedSlideDescription slide) {
			ImageDisplay.this.updateState();
		}
	};

	private ValueListener<MediaSetItem> mediaSetListener = new ValueListener<MediaSetItem>() {
		@Override
		public void valueChanged(ObservableValue<MediaSetItem> source, MediaSetItem set) {
			ImageDisplay.this.updateState();
		}
	};

	/**
	 * Protected factory for the slide view; the ColorDisplayItem reads the same slide value that
	 * is passed to the view.
	 */
	protected ImageSlideView createImageView(ImageSource2 image,
			ObservableValue<DisplayedSlideDescription> slide, DataProvider imageService,
			EmapiServiceProvider imageProviderFactory) {
		return new ImageSlideView(image, slide, new ColorDisplayItem(slide), imageService,
				imageProviderFactory, ViewConstants.IMAGE_SETTINGS, ViewConstants.OVERLAY_SETTINGS);
	}
}
