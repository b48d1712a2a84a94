package com.quatetix.mscope.viewer.component.imageselection;

import viewer.display.AnnotationLayer;

import viewer.display.ActionGroupProvider;
import viewer.display.ActionSet;
import viewer.display.BoundProvider;
import viewer.display.Cell;
import viewer.display.ImageDisplayContext;
import viewer.display.ImageLayer;
import viewer.display.ImageSelectionGroup;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.PhysicalImage3;
import viewer.display.StateSource;
import viewer.display.ToggleChoice;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;
import viewer.display.ViewerContext;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.util.AbstractImageSelection;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ComponentSpec;
import com.quatetix.mscope.viewer.component.ComponentSpecBuilder;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.NoDataParameter;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The image selection of multi-image slides (fluorescence channels ...): a sidebar section to choose the images
 * shown, their order, opacity, brightness and contrast; each display renders the images that its selection
 * parameters choose.
 */
public class ImageSelectionComponent extends ComponentBase {

    static final ComponentSpec<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ImageSelectionParameter>
        SPEC = new ComponentSpecBuilder<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter,
            ImageSelectionParameter>().mediaDisplayState(ImageSelectionParameter.PARAMETERS).build();

    @Override
    public String getName() {
        return "imageselection";
    }

    @Override
    public ViewerComponent createComponent(ViewerContext context) {
        return new ImageSelectionViewer(context, this);
    }

    /**
     * The image selection of the viewer: the sidebar section for the active display, and the selection of each
     * display.
     */
    static class ImageSelectionViewer
        extends ModelBackedComponent<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ImageSelectionParameter> {

        private final BoundProvider<SlideViewModel, ActionSet<ImageSelectionAction>> actions;

        ImageSelectionViewer(ViewerContext context, ImageSelectionComponent factory) {
            super(SPEC, context, factory);
            actions = context.createProvider(new ActionGroupProvider<ImageSelectionAction>(ImageSelectionAction.ALL));
            ImageSelectionSidebarView sidebar = manage(new ImageSelectionSidebarView(context.getSlideDescriptions(),
                getMediaDisplayStateObservable().resolve(context), actions.resolve(context)));
            manage(context.getUnloadLifecycle().createView(new ToggleChoice("imageselection",
                Messages.get("view.imageselection.title"), Messages.get("view.imageselection.tooltip")), sidebar));
        }

        @Override
        protected ComponentHandler buildComponent(Cell cell) {
            return new SelectionCell(cell);
        }

        /** The image selection of the displays of a cell. */
        class SelectionCell
            extends ImageDisplayComponent<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ImageSelectionParameter> {

            SelectionCell(Cell cell) {
                super(cell, ImageSelectionViewer.this);
            }

            @Override
            protected ViewComponent buildRenderer(ImageDisplayContext display) {
                return new SelectionView(display);
            }

            /**
             * The selection of one display: its actions, the slide defaults for a slide without a selection yet, and
             * the images rendered.
             */
            class SelectionView
                extends ManagedComponent<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ImageSelectionParameter> {

                private final ValueListener<DisplayedSlideDescription> defaults;
                private final ObservableValue<DisplayedSlideDescription> slides;

                @Override
                protected void onSlideChangedHook(AnnotationLayer annotationLayer) {
                    // the media's own display model was checked out (empty for a new media): defaults again
                    defaults.valueChanged(slides, slides.getValue());
                }

                SelectionView(final ImageDisplayContext display) {
                    super(SPEC, display, SelectionCell.this);
                    final StateSource<ImageSelectionParameter> parameters = getMediaDisplayModel();
                    final ImageSelectionGroup group = manage(ImageSelectionGroup.create(parameters,
                        display.getSlideDescriptions(), display.getState()));
                    manage(actions.bind(display, group));
                    manage(display.bindDataValue(manage(new SelectionValue(parameters))));
                    slides = display.getSlideDescriptions();
                    defaults = new ValueListener<DisplayedSlideDescription>() {
                        @Override
                        public void valueChanged(ObservableValue<DisplayedSlideDescription> source,
                                                 DisplayedSlideDescription slide) {
                            if (parameters.count(ImageSelectionParameter.ORDER) == 0
                                && slide.getFormat().getSlide().getImageCount() > 0) {
                                group.getAction(ImageSelectionAction.APPLY_SLIDE_DEFAULTS).perform("system");
                            }
                        }
                    };
                    slides.addListener(defaults);
                    manage(new com.quatetix.mscope.common.Destroyable() {
                        @Override
                        public void destroy() {
                            SelectionView.this.slides.removeListener(defaults);
                        }
                    });
                }
            }
        }
    }

    /**
     * The images that the selection parameters of a display choose, kept up to date with the parameters.
     */
    static final class SelectionValue extends ValueHolder<ImageSelection> {

        private final ParameterModel<ImageSelectionParameter> parameters;
        private final ParameterListener<ImageSelectionParameter> listener = new ParameterListener<ImageSelectionParameter>() {
            @Override
            public void parameterChanged(ParameterModel<ImageSelectionParameter> model,
                                         ParameterChange<ImageSelectionParameter> change) {
                set(new ParameterSelection(model));
            }
        };

        SelectionValue(ParameterModel<ImageSelectionParameter> parameters) {
            super(new ParameterSelection(parameters));
            this.parameters = parameters;
            parameters.addListener(listener);
        }

        @Override
        public void destroy() {
            parameters.removeListener(listener);
            super.destroy();
        }
    }

    /**
     * The images shown (the active ones), drawn in the order of the selection, each with its opacity, brightness
     * shift and contrast (read by the tile painter as the layer and quality of the selection).
     */
    static final class ParameterSelection extends AbstractImageSelection {

        private final List<Integer> order;
        private final Set<Integer> active;
        private final Map<Integer, Double> opacity;
        private final Map<Integer, Integer> brightness;
        private final Map<Integer, Double> contrast;

        ParameterSelection(ParameterModel<ImageSelectionParameter> parameters) {
            order = new ArrayList<Integer>(parameters.get(ImageSelectionParameter.ORDER));
            active = new LinkedHashSet<Integer>(parameters.get(ImageSelectionParameter.ACTIVE));
            opacity = new HashMap<Integer, Double>(parameters.get(ImageSelectionParameter.OPACITY));
            brightness = new HashMap<Integer, Integer>(parameters.get(ImageSelectionParameter.BRIGHTNESS));
            contrast = new HashMap<Integer, Double>(parameters.get(ImageSelectionParameter.CONTRAST));
        }

        @Override
        public boolean accepts(ImageInfo image) {
            return active.contains(image.getIndex());
        }

        @Override
        public double getCoverage(ImageInfo image) {
            Double value = opacity.get(image.getIndex());
            return value != null ? value.doubleValue() : 1.0;
        }

        @Override
        public int getLayer(ImageInfo image) {
            Integer value = brightness.get(image.getIndex());
            return value != null ? value.intValue() : 0;
        }

        @Override
        public double getQuality(ImageInfo image) {
            Double value = contrast.get(image.getIndex());
            return value != null ? value.doubleValue() : 0.0;
        }

        private int position(PhysicalImage3 image) {
            int position = order.indexOf(image.getTile().getImage().getIndex());
            return position >= 0 ? position : order.size();
        }

        @Override
        public List<PhysicalImage3> selectImages(ImageLayer viewport) {
            List<PhysicalImage3> selected = new ArrayList<PhysicalImage3>();
            for (PhysicalImage3 image : viewport.getSortedImages(ImageSelection.BY_POSITION)) {
                if (isSelected(image)) {
                    selected.add(image);
                }
            }
            Collections.sort(selected, new Comparator<PhysicalImage3>() {
                @Override
                public int compare(PhysicalImage3 a, PhysicalImage3 b) {
                    return position(a) - position(b);
                }
            });
            return selected;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ParameterSelection)) {
                return false;
            }
            ParameterSelection other = (ParameterSelection) o;
            return order.equals(other.order) && active.equals(other.active) && opacity.equals(other.opacity)
                    && brightness.equals(other.brightness) && contrast.equals(other.contrast);
        }

        @Override
        public int hashCode() {
            return 31 * (31 * (31 * (31 * order.hashCode() + active.hashCode()) + opacity.hashCode())
                    + brightness.hashCode()) + contrast.hashCode();
        }
    }
}
