/*
 * Plugs the trace mask into the viewer as a component named "tracemask" and builds its object
 * tree: a presenter per viewer context, a page view per window cell and a slide view per page. The
 * presenter keeps a factory of trace parameter models keyed by annotation layer, each starting
 * with the configured alpha. Each slide view owns a visibility state and attaches its trace holder
 * to the factory entry of the described slide, giving the entry back on stop. It also registers a
 * SlideBoundsState and a TraceUpdater to record viewed areas, and its presenter adds the
 * TraceMaskRenderer overlay plus toggle and reset actions.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.viewer.component.ComponentAction;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.BasicComponentAction;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import viewer.display.ActionGroup;
import viewer.display.AnnotationLayer;
import viewer.display.BindingModel;
import viewer.display.CacheReference;
import viewer.display.ViewerContext;
import viewer.display.ListenerBinding;
import viewer.display.NamedDisplayContext;
import viewer.display.Page;
import viewer.display.ParameterBinding;
import viewer.display.ParameterBindingFactory;
import viewer.display.ParameterEditor;
import viewer.display.ParameterHolder;
import viewer.display.ParameterHolderImpl;
import viewer.display.ParameterModel;
import viewer.display.ParameterTransaction;
import viewer.display.RelatedParameterListeners;
import viewer.display.ResetAction;
import viewer.display.StateSource;
import viewer.display.StateToggle;
import viewer.display.StateValue;
import viewer.display.ViewerConfig;
import viewer.display.WindowedViewContext;

public class ThumbnailTraceComponent extends ComponentBase {

    /**
     * createComponent goes through this method, so a subclass overriding it changes what every
     * context receives.
     */
    public TraceDocumentPresenter createPresenter(final ViewerContext context) {
        return new TraceDocumentPresenter(this, context);
    }

    @Override
    public String getName() {
        // The same string names the toggle action in buildPresenter and is returned as the
        // renderer's id.
        return "tracemask";
    }

    @Override
    public ViewerComponent createComponent(ViewerContext context) {
        return createPresenter(context);
    }

    public static class TraceDocumentPresenter extends ModelBackedComponent {

        TraceDocumentPresenter(ComponentFactory factory, ViewerContext context) {
            super(context, factory);

            // The anonymous createEntry below reads settings whenever it makes an entry, so
            // settings is set first.
            this.settings = context.getSelectionSource();
            // The factory is passed through manage and kept. Slide views obtain entries from it
            // with get and give them back with release.
            this.traceParameters = manage(new ParameterBindingFactory<ThumbnailTraceParameter>(
                    ThumbnailTraceParameter.allParameters) {
                @Override
                public CacheReference<AnnotationLayer, BindingModel<ThumbnailTraceParameter>, ParameterModel<ThumbnailTraceParameter>, StateSource<ThumbnailTraceParameter>> createEntry(
                        AnnotationLayer key) {
                    CacheReference<AnnotationLayer, BindingModel<ThumbnailTraceParameter>, ParameterModel<ThumbnailTraceParameter>, StateSource<ThumbnailTraceParameter>> m = super
                            .createEntry(key);
                    // Each new entry's model starts with the configured thumbnail trace alpha
                    // instead of the spec's own value, so TraceUpdater builds its shapes with that
                    // alpha.
                    m.getModel()
                            .update(new ParameterTransaction<ThumbnailTraceParameter>() {
                                @Override
                                public void apply(
                                        ParameterEditor<ThumbnailTraceParameter> it) {
                                    it.set(
                                            ThumbnailTraceParameter.alphaTransparency,
                                            settings.getThumbnailTraceAlpha());
                                }
                            });
                    return m;
                }
            });
        }

        public class TraceDocumentPageView extends ImageDisplayComponent {

            public class TraceSlideView extends ManagedComponent {

                TraceSlideView(Page page) {
                    super(page, TraceDocumentPageView.this);

                    // One configured threshold drives both the enabling check against the slide's
                    // first level and the per-change zoom check inside TraceUpdater.
                    double threshold = settings.getMinimumTraceMagnification();
                    // The stateParameter and traceAreaParameter initialisers have already run at
                    // this point, because Java runs field initialisers after super and before the
                    // rest of the constructor body.
                    this.stateParameter.update(new ParameterTransaction<ThumbnailTraceStateParameter>() {
                        @Override
                        public void apply(ParameterEditor<ThumbnailTraceStateParameter> it) {
                            it.set(ThumbnailTraceStateParameter.traceVisible, settings.isTraceVisibleAtStartUp());
                        }
                    });

                    // SlideBoundsState, which answers for tracingEnabled, is attached to a
                    // ListenerBinding over the state's derived parameters.
                    RelatedParameterListeners boundsListeners = register(new ListenerBinding(
                            stateParameter,
                            ThumbnailTraceStateParameter.derivedParameters));
                    boundsListeners.add(register(new SlideBoundsState(
                            page.getSlideDescription(),
                            threshold)));

                    // TraceUpdater reads this page's painted position and requested model
                    // position. It writes into traceAreaParameter, the same holder that the
                    // renderer and the reset action use.
                    register(new TraceUpdater(
                            traceAreaParameter,
                            stateParameter,
                            page.getRenderStyle(),
                            page.getModelValue(),
                            threshold));
                }

                @Override
                protected ComponentAction buildPresenter(final NamedDisplayContext context) {
                    // A fresh group is built on each call, bound to this view's holder and state.
                    // It is destroyed together with the returned action.
                    final ActionGroup<ThumbnailTraceAction> actions = ThumbnailTraceAction.buildActionGroup(
                            traceAreaParameter,
                            stateParameter);

                    TraceMaskRenderer traceRenderer = new TraceMaskRenderer(traceAreaParameter, stateParameter);

                    // The returned action combines the overlay and two named actions. Its
                    // onDestroy cleans up the group and the renderer; without that, the renderer
                    // would stay registered as a listener on both parameter models.
                    return new BasicComponentAction(context.addOverlay(traceRenderer),
                            context.addToggleAction(
                                    "tracemask",
                                    actions.getAction(ThumbnailTraceAction.toggleVisibleAction),
                                    new StateToggle(
                                            ThumbnailTraceStateParameter.traceVisible,
                                            stateParameter)),
                            context.addAction("tracemaskReset",
                                    new ResetAction(
                                            actions.getAction(ThumbnailTraceAction.resetHistoryAction))
                            )
                    ) {
                        @Override
                        protected void onDestroy() {
                            actions.destroy();
                            traceRenderer.destroy();
                        }
                    };
                }

                @Override
                protected void onStopHook() {
                    // Pairs with the get in onSlideDescribedHook, giving back the entry for the
                    // holder's current source.
                    traceParameters.release(traceAreaParameter.getSource());
                }

                @Override
                protected void onSlideDescribedHook(DisplayedSlideDescription slideDescription,
                        MediaSetItem item) {
                    // Points the holder at the factory's entry for the slide's presentation, so
                    // the recorded trace and its alpha belong to that layer rather than to this
                    // view.
                    traceAreaParameter.setSource(traceParameters.get(slideDescription.getPresentation()));
                }

                /**
                 * A forwarding holder whose source is switched for each described slide. The
                 * updater, renderer and actions all keep this one reference throughout.
                 */
                private final ParameterHolder<ThumbnailTraceParameter> traceAreaParameter = new ParameterHolderImpl<ThumbnailTraceParameter>(
                        ThumbnailTraceParameter.allParameters);

                /**
                 * Per-view state holding traceVisible and tracingEnabled, registered with the view
                 * like the bounds state and the updater.
                 */
                private final StateSource<ThumbnailTraceStateParameter> stateParameter = register(new StateValue(
                        ThumbnailTraceStateParameter.allParameters));
            }

            TraceDocumentPageView(WindowedViewContext cell) {
                super(cell, TraceDocumentPresenter.this);
            }

            protected TraceSlideView createSlideView(Page page) {
                return new TraceSlideView(page);
            }

            @Override
            protected ViewComponent buildRenderer(Page page) {
                return createSlideView(page);
            }
        }

        protected TraceDocumentPageView createPageView(WindowedViewContext cell) {
            return new TraceDocumentPageView(cell);
        }

        @Override
        protected ComponentHandler buildComponent(WindowedViewContext cell) {
            return createPageView(cell);
        }

        private final ParameterBindingFactory<ThumbnailTraceParameter> traceParameters;
        private final ViewerConfig settings;
    }
}
