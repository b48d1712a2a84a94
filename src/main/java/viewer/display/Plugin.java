package viewer.display;

/**
 * A member of a plugin chain (such as an image decoder): the chain asks its plugins in turn
 * (see {@link SingleResultTask} and {@link ReducingTask}).
 */
public interface Plugin {
}
