/*
 * Builds the annotation support for a viewer context: one AnnotationComponent per context, one
 * AnnotationSlideComponent per slide cell and one AnnotationFrameComponent per rendered page. The
 * component creates the API client, a shared task queue and a shared annotation loader, then
 * registers five model handles whose resolved objects go to the sidebar and the edit key bindings.
 * Each frame binds its own collection, state parameters, filter, actions and current annotation to
 * those handles. It takes a collection from the loader for the current layer whenever the media
 * set changes and hands it back when it stops. Only the first slide built gets the initial-view
 * policy, and getId reports a message while any loaded annotation is modified.
 */
package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.ActionExecutor;
import viewer.display.ActionGroupProvider;
import viewer.display.ActionLookup;
import viewer.display.ActionSet;
import viewer.display.AnnotationActions;
import viewer.display.AnnotationMouseHandler2;
import viewer.display.Cell;
import viewer.display.ViewerContext;
import viewer.display.ParameterValue;
import viewer.display.ConstantValue;
import viewer.display.DisplayRequest;
import viewer.display.AnnotationLayer;
import viewer.display.Filter;
import viewer.display.MediaSetHolder;
import viewer.display.Messages;
import viewer.display.ModelHandle;
import viewer.display.ModelPredicate;
import viewer.display.NullableValueSource;
import viewer.display.ObservableValue;
import viewer.display.Page;
import viewer.display.ParameterModel;
import viewer.display.ParameterProvider;
import viewer.display.Cache;
import viewer.display.StateParameterHolder;
import viewer.display.StateParameterSource;
import viewer.display.TaskQueue2;
import viewer.display.ListenerState;
import viewer.display.ToggleChoice;
import viewer.display.ValueSource2;
import viewer.display.ViewerConfig;
import viewer.display.ActionModifier;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.mediaset.MediaSet;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.util.CollectionUtils;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApiImpl;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationConstants;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationDraft;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationFrameFilter;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationLoader;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollectionProvider;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelHolder;
import com.quatetix.mscope.viewer.component.annotations.model.CacheSource;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationPreview;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationStateParameter;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationSelectionSync;
import com.quatetix.mscope.viewer.component.annotations.model.SwitchableAnnotationModelCollection;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFrameView;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationSidebarContent;
import com.quatetix.mscope.viewer.component.mediastack.MediaStackAction;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Creates annotation features.
 */
public class AnnotationFeature extends ComponentBase {
  private static final Logger logger = Logger.getLogger(AnnotationFeature.class);

  /**
   * The same Alt+E combination, plain, with Shift and with Ctrl; AnnotationComponent binds each of
   * them to the one EDIT action.
   */
  public static final Iterable<KeyStroke> editKeyStrokes = Arrays.asList(new KeyStroke[] {
      KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK),
      KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK)
      });

  public AnnotationComponent buildComponent(ViewerContext context) {
    return new AnnotationComponent(context, this);
  }

  /*
   * (non-Javadoc)
   * @see com.quatetix.mscope.viewer.component.ComponentBase#getFeatureName()
   */
  @Override
  public String getName() {
    return "annotations";
  }

  /**
   * The result is never null: a non-empty URL that parses gives a live AnnotationApiImpl over the
   * opened channel. An empty URL gives a NullAnnotationApi. A malformed URL also gives one, after
   * a warning is logged.
   */
  protected AnnotationApi createApi(ViewerConfig viewConfig, MediaCommChannel mediaComm) {
    AnnotationApi api;
    String url = viewConfig.getAnnotationApiUrl();
    if (!TextUtils.isEmpty(url)) {
      try {
        api = new AnnotationApiImpl(new AnnotationRequestFactory(),
                mediaComm.open(new URL(url)));
      } catch (MalformedURLException e) {
        logger.warn("Invalid annotation API URL: " + url);
        api = new NullAnnotationApi();
      }
    } else {
      api = new NullAnnotationApi();
    }
    return api;
  }

  /**
   * The returned loader is shared by every frame of the component: frames get a collection from it
   * by layer and hand the same collection back through release when they stop.
   */
  protected CacheSource<AnnotationLayer, AnnotationModelCollection, AnnotationModelCollection> createAnnotationModel(AnnotationApi api,
          ValueSource2<MediaSetHolder> mediaHolder,
          Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> slideMap,
          ActionExecutor taskQueue) {
    return new AnnotationLoader(api, mediaHolder, slideMap, taskQueue);
  }

  protected SidebarComponent createSidebar(AnnotationModelCollection annotationsHolder,
          ObservableValue<AnnotationModel> viewState, ActionLookup<AnnotationAction> menuBinding,
          ObservableValue<Boolean> access, Filter<AnnotationModel, Boolean> filter,
          ObservableValue<MediaSetItem> mediaSetSource, boolean initialInfoVisibility) {
    return new AnnotationSidebarContent(annotationsHolder, viewState, menuBinding, access, filter,
            mediaSetSource, initialInfoVisibility);
  }

  /**
   * Despite its name, this accepts a collection as soon as any model reports isModified; an empty
   * collection is rejected. getId checks it to decide whether to return a message.
   */
  static ModelPredicate<AnnotationModelCollection> hasLockedModelFilter =
          new ModelPredicate<AnnotationModelCollection>() {
            @Override
            public boolean accepts(AnnotationModelCollection models) {
              for (AnnotationModel model: models) {
                if (model.isModified()) {
                  return true;
                }
              }
              return false;
            }
          };

  /*
   * (non-Javadoc)
   * @see com.quatetix.mscope.viewer.component.ComponentBase#createComponent(viewer.display.
   * ViewerContext)
   */
  @Override
  public ViewerComponent createComponent(ViewerContext displayContext) {
    return buildComponent(displayContext);
  }

  /**
   * Each model handle is created with a fallback source and then bound per frame, so the sidebar
   * and actions resolved once in the constructor are tied to these handles rather than to one
   * frame's objects.
   */
  public static class AnnotationComponent extends ModelBackedComponent {
    private final ModelHandle<SlideViewModel, AnnotationModelCollection> modelsProvider;
    private final ModelHandle<SlideViewModel, ParameterModel<AnnotationStateParameter>> stateParamsProvider;
    private final ModelHandle<SlideViewModel, Filter<AnnotationModel, Boolean>> filterProvider;
    private final ModelHandle<SlideViewModel, ActionSet<AnnotationAction>> actionsProvider;
    private final ModelHandle<SlideViewModel, ObservableValue<AnnotationModel>> slidesProvider;

    /**
     * Starts false, so only the first getAndSet returns false; exactly one slide component, the
     * first one built, gets isFirstSlide true, even if slides are built concurrently.
     */
    private final AtomicBoolean firstSlideFlag = new AtomicBoolean(false);
    private final AnnotationApi annotationApi;
    private final ActionExecutor requestLimiter;
    private final CacheSource<AnnotationLayer, AnnotationModelCollection, AnnotationModelCollection> annotationsModel;

    /**
     * A single draft shared by the AnnotationActions of every frame of this component.
     */
    private final AnnotationDraft viewState = new AnnotationDraft();

    /* package */AnnotationComponent(ViewerContext context, AnnotationFeature owner) {
      super(context, owner);

      // Fallbacks: the provider's own collection, DEFAULT state parameters, a filter that always
      // answers NO_ANNOTATIONS, the DEFAULT action group and a constant null current annotation.
      modelsProvider = context.createProvider(new AnnotationModelCollectionProvider());
      this.stateParamsProvider = context.createProvider(new ParameterProvider<AnnotationStateParameter>(
              AnnotationStateParameter.DEFAULT));
      this.filterProvider = context.createProvider(new Filter.Constant<AnnotationModel>(
              AnnotationFrameFilter.NO_ANNOTATIONS));
      this.actionsProvider = context.createProvider(new ActionGroupProvider<AnnotationAction>(
              AnnotationAction.DEFAULT));
      this.slidesProvider = context.createProvider(new NullableValueSource<ObservableValue<AnnotationModel>>(new ConstantValue<AnnotationModel>(null)));

      // The context's selection source is the ViewerConfig used throughout this class for URLs and
      // annotation flags.
      this.annotationApi = owner.createApi(context.getSelectionSource(), context.getMediaCommand());
      // One queue for the whole component; every frame passes it to its AnnotationActions as the
      // request limiter.
      this.requestLimiter = attach(new TaskQueue2("annotations", 10));
      this.annotationsModel = attach(owner.createAnnotationModel(annotationApi,
              context.getSourceValue(), context.getDescriptionValue(), context.getPrimaryPolicy()));

      // Resolved once here; the sidebar's access flag is the EDIT_ALLOWED state parameter read as
      // a Boolean, and its initial info visibility comes from the config.
      final AnnotationModelCollection models = modelsProvider.resolve(context);
      ActionLookup actionGroups = actionsProvider.resolve(context);
      SidebarComponent sidebar = attach(owner.createSidebar(models, slidesProvider
              .resolve(context), actionGroups,
              attach(new ParameterValue<AnnotationStateParameter, Boolean>(AnnotationStateParameter.EDIT_ALLOWED, stateParamsProvider
                      .resolve(context))),
              filterProvider.resolve(context), context.getMediaSets(), context
                      .getSelectionSource().isAnnotationMetaDataShown()));

      // The visibility toggle observes the resolved collection and, together with the sidebar,
      // forms the view created through the unload lifecycle.
      ToggleChoice annotationsVisibility =
        attach(new AnnotationsObserver(models));
      attach(context.getUnloadLifecycle().createView(annotationsVisibility, sidebar));

      // The EDIT action is looked up once from the resolved action set, so all three key strokes
      // trigger the same action.
      Action2 editAction = actionGroups.getAction(AnnotationAction.EDIT);
      for (KeyStroke editKeys : editKeyStrokes) {
        attach(context.bindKeyAction(editKeys, editAction));
      }
    }

    /*
     * (non-Javadoc)
     * @see com.quatetix.mscope.viewer.component.ModelBackedComponent#getId()
     */
    @Override
    public String getId() {
      // Returns the localized message while any loaded model is modified, and EMPTY_ID otherwise.
      boolean isLocked = annotationsModel.matches(hasLockedModelFilter);
      return isLocked ? Messages.get("viewer.annotation.shutdownblock.reason") : EMPTY_ID;
    }

    protected AnnotationSlideComponent newSlideComponent(Cell slide) {
      // The negated getAndSet is true only for the first call on this component.
      return new AnnotationSlideComponent(slide, !firstSlideFlag.getAndSet(true));
    }

    @Override
    protected ComponentHandler buildComponent(Cell slide) {
      return newSlideComponent(slide);
    }

    /**
     * Built per slide cell; it carries the first-slide flag down to each frame component it
     * renders.
     */
    public class AnnotationSlideComponent extends ImageDisplayComponent {
      private final boolean isFirstSlide;

      /* package */AnnotationSlideComponent(Cell slide, boolean isFirstSlide) {
        super(slide, AnnotationComponent.this);
        this.isFirstSlide = isFirstSlide;
      }

      protected AnnotationFrameComponent newFrameComponent(Page frame) {
        return new AnnotationFrameComponent(frame);
      }

      @Override
      protected ViewComponent buildRenderer(Page frame) {
        return newFrameComponent(frame);
      }

      public class AnnotationFrameComponent extends ManagedComponent {
        private final Page frame;
        private final SwitchableAnnotationModelCollection annotationsHolder;
        private final StateParameterHolder<AnnotationStateParameter> annotationStates;
        private final AnnotationActions frameBinding;

        /**
         * Order matters: the holder starts with the empty collection and must exist before it is
         * bound to the frame and passed to the objects built below. onMediaSetChangedHook later
         * switches it to a real collection, and every consumer wired to the holder follows the
         * switch.
         */
        private AnnotationFrameComponent(Page frame) {
          super(frame, AnnotationSlideComponent.this);
          this.frame = frame;
          annotationsHolder = attach(
                  new SwitchableAnnotationModelCollection(AnnotationModelCollectionProvider.emptyCollection));
          attach(modelsProvider.bind(frame, annotationsHolder));
          annotationStates = attach(new StateParameterSource<AnnotationStateParameter>(
                  AnnotationStateParameter.DEFAULT));
          attach(stateParamsProvider.bind(frame, annotationStates));

          ViewerContext context = frame.getWindowState().getViewer();
          ViewerConfig viewConfig = context.getSelectionSource();
          // The filter is bound for the frame and also handed to the actions and the overlay, so
          // all three use the same instance.
          AnnotationFrameFilter filter = new AnnotationFrameFilter(frame,
                  frame.getMediaSetSource(),
                  frame.getSlideDescription(), context.getSourceValue());
          attach(filterProvider.bind(frame, filter));
          // The frame's current annotation, derived from the holder; the preview, the actions, the
          // selection sync and the slides handle all share this one source.
          ObservableValue<AnnotationModel> sharedViewSource = attach(
                  new AnnotationModelHolder(annotationsHolder, frame));
          ValueSource2<AnnotationModel> editDialogTitle = attach(
                  new AnnotationPreview(sharedViewSource,
          !viewConfig.isAnnotationTitleHidden()));
          // Index source built from the slide description and the context's source value; it feeds
          // the actions and AnnotationSelectionSync.
          ObservableValue<Integer> frameRequest = attach(new SlideIndexSource(
                  frame.getSlideDescription(),
                  context.getSourceValue()));
          // The leave-visible config flag is passed negated, and a constant false Boolean is
          // passed for one flag; the returned bindings are also used below to fetch the SHOW,
          // MOUSE_SELECT and MOUSE_EDIT actions.
          this.frameBinding = attach(
                  AnnotationActions.create(
                  annotationsHolder,
                  sharedViewSource,
                  editDialogTitle,
                  viewState,
                  annotationStates,
                  frame.createValueControl(NavigationAction.NAVIGATE_TO_IMAGE_ROI_ACTION),
                  frame.createValueControl(NavigationAction.IMAGE_CENTER_TO_ACTION),
                  frame.createValueControl(NavigationAction.ZOOM_TO_MAGNIFICATION_INDEX_ACTION),
                  frame.getSlideDescription(),
                  frame.getRenderStyle(),
                  frame.getState(),
                  frame.getMediaSetSource(),
                  frameRequest,
                  annotationApi,
                  viewConfig.isInsertAnnotationsAtTop(),
                  !viewConfig.isLeaveAnnotationsVisible(),
                  viewConfig.getCsvSeparator(),
                  viewConfig.getCsvListSeparator(),
                  requestLimiter,
                  attach(new ConstantValue<Boolean>(false)),
                  frame, filter, frame.getWindowState().getFrame()));
          attach(actionsProvider.bind(frame, frameBinding));
          attach(slidesProvider.bind(frame, sharedViewSource));

          // The initial view is set up only on the first slide, and only when the config names at
          // least one annotation id; a null or empty array skips it.
          if (isFirstSlide) {
            Integer[] annotationIds = viewConfig.getAnnotationIds();
            if (annotationIds != null && annotationIds.length > 0) {
              InitialViewPolicy propagator =
                attach(new InitialViewAnnotationPolicy(annotationsHolder,
                      frameBinding.get(AnnotationAction.SHOW),
                      frame.createValueControl(MediaStackAction.GO_TO_FRAME),
                      Arrays.asList(annotationIds),
                      frame.getSlideDescription(),
                      frame));
              attach(frame.applyInitialView(propagator));
            }
          }

          // Shared by the overlay and the mouse handler; it reads the state parameters on every
          // call, so a later setState changes what both allow.
          AllowedActionSupplier allowedActionSupplier =
                  new AllowedActionSupplier(annotationStates);
          attach(frame.addOverlay(attach(attach(new AnnotationFrameView(annotationsHolder,
                  allowedActionSupplier, frame.getDistanceFormat(), frame.getAreaFormat(), filter)))));

          attach(frame.addImageMouseListener(attach(
              attach(new AnnotationMouseHandler2(frame.getState(), frame.getRenderStyle(),
              annotationsHolder,
                  allowedActionSupplier,
                  frameBinding.get(AnnotationAction.MOUSE_SELECT),
                  frameBinding.get(AnnotationAction.MOUSE_EDIT), frame)))));

          attach(frame.addTooltipProvider(new AnnotationTooltipProvider(annotationsHolder, frame)));

          attach(new AnnotationSelectionSync(frameRequest, sharedViewSource));
        }

        @Override
        protected void onMediaSetChangedHook(MediaSet description) {
          // Takes the collection for the new layer from the shared loader and switches the holder
          // to it, so every consumer wired to the holder sees it. Its state is then copied into
          // the frame's state parameters, which feed the allowed-actions check.
          AnnotationModelCollection models =
                  (AnnotationModelCollection) annotationsModel.get(description.getLayer());
          annotationsHolder.setActiveCollection(models);
          annotationStates.setState(models.getState());
        }

        @Override
        protected void onStopHook() {
          // The state is cleared first; the collection taken out of the holder then goes back to
          // the loader, pairing with the get in onMediaSetChangedHook.
          annotationStates.clear();
          annotationsModel.release(annotationsHolder.takeCollection());
        }

        @Override
        protected ActionResult buildNamedTask(String key, ActionModifier modifier) {
          // Only the "collaboration" key yields a handler from the frame's action bindings; any
          // other key gives NO_RESULT.
          if ("collaboration".equals(key)) {
            return frameBinding.getHandler(modifier);
          }
          return NO_RESULT;
        }

        @Override
        protected ActionResult buildTask(ListenerState request) {
          // Each request registers a new sync over this frame's holder, so it serializes whichever
          // collection is active at that moment.
          return request.register(attach(
                  new CollaborationAnnotationSync(annotationsHolder,
          frame, frame.getMediaSetSource(), frame.getSlideDescription())));
        }
      }
    }
  }

  /**
   * Raw ValueSource2 whose value is a Boolean: true only when the current ALLOWED_ACTIONS
   * parameter contains CREATE_UPDATE_DELETE_ALLOWED.
   */
  private static class AllowedActionSupplier implements ValueSource2 {
    private final ParameterModel<AnnotationStateParameter> stateSource;

    private AllowedActionSupplier(ParameterModel<AnnotationStateParameter> stateSource) {
      this.stateSource = stateSource;
    }

    public Boolean getDelegate() {
      return CollectionUtils.contains(stateSource.get(AnnotationStateParameter.ALLOWED_ACTIONS),
              AnnotationConstants.AllowedAction.CREATE_UPDATE_DELETE_ALLOWED);
    }

    @Override
    public Object getValue() {
      return getDelegate();
    }
  }
}
