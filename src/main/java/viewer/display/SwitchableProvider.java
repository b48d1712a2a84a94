package viewer.display;

/**
 * Defines a property of each viewer whose value is a {@link Switchable}: each viewer gets a switchable of its own,
 * switched later to the object it shows.
 *
 * @param <T> the type of the property value
 */
public interface SwitchableProvider<T> extends ValueProviderFactory<T, ValueProvider<T>> {

    /**
     * @return a new switchable, switched to its default object
     */
    Switchable<T> getSwitchable();

    @Override
    default ValueProvider<T> create() {
        return new ValueProvider<T>(getSwitchable().self());
    }
}
