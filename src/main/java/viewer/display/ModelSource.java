package viewer.display;

/**
 * The parameter model that a model store creates for one key (a media, a display, ...).
 *
 * @param <P> the parameter family
 */
public interface ModelSource<P> extends StateSource<P> {
}
