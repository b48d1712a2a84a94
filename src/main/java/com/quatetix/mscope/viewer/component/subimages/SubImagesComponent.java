/*
 * Adds a sub-image overlay to the viewer: a window named "subimages", a toggle action, and for
 * each cell an overlay that fills sub-image parameters for each page's slide. SubImagesHandler
 * holds the state shared by all cells: a parameter loader, a SubImageCache used as the slide image
 * provider, and a flag read from the selection source that says whether sub-images are enabled.
 * buildComponent creates an overlay handler for a cell only when that flag is true. The overlay
 * builds one slide handler per page, and each binds its own parameter state to the page through
 * the shared loader. When a slide is described, the state is filled from the cache; on start, any
 * value present is applied back to the cache.
 */
package com.quatetix.mscope.viewer.component.subimages;

import viewer.display.ActionModifier;
import viewer.display.EnabledModifier;
import viewer.display.ViewerContext;
import viewer.display.ObservableValue;
import viewer.display.ObservableValueImpl;
import viewer.display.Page;
import viewer.display.ParameterProvider;
import viewer.display.ParameterLoader;
import viewer.display.ParameterModel;
import viewer.display.ParameterState;
import viewer.display.SlideImageProvider;
import viewer.display.SubImageView;
import viewer.display.SubImagesToggleAction;
import viewer.display.Cell;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.view.ActionView;
import com.quatetix.mscope.commonviewer.common.view.SubImageOverlayAction;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.subimages.overlay.view.swing.SubImageOverlayView;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class SubImagesComponent extends ComponentBase {
    private static final Logger logger = Logger.getLogger(SubImagesComponent.class);

    public SubImagesHandler createSubImagesView(final ViewerContext context) {
        return new SubImagesHandler(context, this);
    }

    @Override
    public String getName() {
        return "subimages";
    }

    /**
     * Protected so that a subclass can supply a different Swing view around the same SubImageView.
     */
    protected JComponent createOverlayView(final SubImageView subImageView) {
        return new SubImageOverlayView(subImageView);
    }

    @Override
    public ViewerComponent createComponent(final ViewerContext context) {
        return createSubImagesView(context);
    }

    private static class SubImageFailureLogger implements FailureHandler {
        @Override
        public void handleFailure(final ProcessExecutable executable, final Exception e) {
            // Only a fixed info line is logged; the executable and the exception are not used.
            logger.info("Could not download subimage");
        }
    }

    public static class SubImagesHandler extends ModelBackedComponent {
        private final ParameterLoader<SlideViewModel, ParameterModel<SubImagesParameter>> parameterLoader;
        private final SlideImageProvider<DisplayedSlideDescription, SubImagesParameter> slideImageProvider;
        private final ObservableValue<Boolean> subImagesEnabled;

        SubImagesHandler(final ViewerContext context, final SubImagesComponent subImagesComponent) {
            super(context, subImagesComponent);
            parameterLoader = context.createProvider(new ParameterProvider<SubImagesParameter>(SubImagesParameter.DESCRIPTOR));
            // The starting value comes from the selection source at the time the handler is
            // created.
            subImagesEnabled = new ObservableValueImpl<>(context.getSelectionSource().isSubImagesEnabled());
            // The size identifier serves as the cache's name; following the SubImageCache
            // constructor order, the primary policy runs loads and the secondary policy runs
            // callbacks.
            slideImageProvider = new SubImageCache(
                context.getSelectionSource().getSubImageSizeIdentifier(),
                new SubImageFailureLogger(),
                context.getPrimaryPolicy(),
                context.getSecondaryPolicy());

            // The model is resolved once per context and shared by the view and the toggle action.
            final ParameterModel<SubImagesParameter> parameterModel = parameterLoader.resolve(context);
            final SubImageView subImageView = register(new SubImageView(parameterModel, subImagesEnabled));
            // One modifier ties the enabled state of both the window's action view and the toggle
            // action to subImagesEnabled.
            final ActionModifier actionModifier = register(new EnabledModifier(subImagesEnabled));
            register(context.showWindow("subimages",
                    subImagesComponent.createOverlayView(subImageView),
                    subImageView,
                    register(new ActionView(SubImagesAction.displayAction, subImageView, actionModifier))));
            register(context.registerToggleAction("subimages",
                    register(new SubImagesToggleAction(parameterModel, subImageView, actionModifier)),
                    register(new SubImageOverlayAction(subImageView))));
        }

        @Override
        protected ComponentHandler buildComponent(final Cell cell) {
            // With sub-images disabled, a cell gets NO_COMPONENT and no per-page handlers are
            // built.
            return subImagesEnabled.get() ? new SubImageOverlayHandler(cell) : ComponentHandler.NO_COMPONENT;
        }

        public class SubImageOverlayHandler extends ImageDisplayComponent {
            SubImageOverlayHandler(final Cell cell) {
                super(cell, SubImagesHandler.this);
            }

            /**
             * Protected factory, so a subclass can replace the handler created for each page.
             */
            protected SubImageSlideHandler createSlideViewer(final Page page) {
                return new SubImageSlideHandler(page);
            }

            @Override
            protected ViewComponent buildRenderer(final Page page) {
                return createSlideViewer(page);
            }

            public class SubImageSlideHandler extends ManagedComponent {
                private final ParameterState<SubImagesParameter> parameterState =
                    register(new ParameterState<SubImagesParameter>(SubImagesParameter.DESCRIPTOR));

                SubImageSlideHandler(final Page page) {
                    super(page, SubImageOverlayHandler.this);
                    // Each page has its own ParameterState, bound to that page through the loader
                    // shared by all cells.
                    parameterLoader.bind(page, parameterState);
                }

                @Override
                protected void onSlideDescribedHook(final DisplayedSlideDescription description, final MediaSetItem mediaSetItem) {
                    // The flag is checked again here, so a described slide gets no parameter value
                    // while sub-images are off.
                    if (subImagesEnabled.get()) {
                        parameterState.setState(slideImageProvider.getParameterValue(description));
                    }
                }

                @Override
                protected void onStartHook() {
                    // If no state was set for this page, nothing is applied to the cache.
                    if (parameterState.hasValue()) {
                        slideImageProvider.applyValue(parameterState.getValue());
                    }
                }
            }
        }
    }
}
