package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * Base of the model of a slide kept in the slide cache, under the request it was made for.
 */
public abstract class SlideModelBase implements Destroyable {

    private final AnnotationLayer request;

    protected SlideModelBase(AnnotationLayer request) {
        this.request = request;
    }

    /**
     * @return the request the model was made for (its key in the cache)
     */
    public AnnotationLayer getKey() {
        return request;
    }

    /**
     * @return the model handed out for the slide
     */
    public abstract Object getModel();
}
