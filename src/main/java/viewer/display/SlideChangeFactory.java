/*
 * Builds an action that hands the annotation collection to AnnotationModels.applyMeasurement
 * together with the displayed slide's format, the bounds, location and magnification action
 * groups, the filter and the view context. Each field is set once in the constructor and passed
 * through unchanged.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

class SlideChangeFactory implements ActionFactoryProvider
{
    private final AnnotationModelCollection annotations;
    private final ValueSource2<DisplayedSlideDescription> slide;
    private final Filter<AnnotationModel, Boolean> filter;
    private final ActionGroup<Bounds> bounds;
    private final ActionGroup<RelativeLocation> location;
    private final ActionGroup<Double> magnification;

    SlideChangeFactory(AnnotationModelCollection annotations,
                       ValueSource2<DisplayedSlideDescription> slide,
                       ActionGroup<Bounds> action,
                       ActionGroup<RelativeLocation> location,
                       ActionGroup<Double> magnification,
                       Filter<AnnotationModel, Boolean> filter)
    {
        this.annotations = annotations;
        this.slide = slide;
        // The constructor's action parameter is the bounds group.
        this.bounds = action;
        this.location = location;
        this.magnification = magnification;
        this.filter = filter;
    }

    @Override
    public Action2 createAction(final String viewContext)
    {
        return new Action2()
        {
            @Override
            public void run() throws Exception
            {
                // The slide is read when the action runs, not when it is created, so one action
                // always uses the slide displayed at that moment.
                AnnotationModels.applyMeasurement(annotations,
                                                  slide.get().getFormat(),
                                                  bounds,
                                                  location,
                                                  magnification,
                                                  filter,
                                                  viewContext);
            }
        };
        
    }
}
