package viewer.display;

/**
 * Tells which models (annotations, tiles, model collections ...) an operation applies to.
 *
 * @param <T> the type of the models
 */
public interface ModelPredicate<T> {

    /**
     * @return whether the model is accepted
     */
    boolean accepts(T model);
}
