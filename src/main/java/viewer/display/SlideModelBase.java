package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

/**
 * Base of the model of a slide kept in the slide cache, under the request it was made for: the entry holds (as its
 * model) the value of the slide's description, which is also what the users of the cache get.
 */
public abstract class SlideModelBase implements CacheReference<AnnotationLayer, ValueSource<DisplayedSlideDescription>,
        ObservableValue<DisplayedSlideDescription>, ObservableValue<DisplayedSlideDescription>> {

    private final AnnotationLayer request;

    protected SlideModelBase(AnnotationLayer request) {
        this.request = request;
    }

    /**
     * @return the request the model was made for (its key in the cache)
     */
    @Override
    public AnnotationLayer getKey() {
        return request;
    }

    @Override
    public ObservableValue<DisplayedSlideDescription> getState() {
        return getModel();
    }

    /**
     * @return false: a slide model holds nothing beyond what its users were given, so it goes once they gave it back
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean hasTileMatching(ModelPredicate<? super ObservableValue<DisplayedSlideDescription>> predicate) {
        return predicate.accepts(getState());
    }
}
