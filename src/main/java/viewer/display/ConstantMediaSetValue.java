package viewer.display;

/**
 * A media set value that never changes (a single slide shown without a media set service).
 *
 * @param <T> the type of the media set
 */
public class ConstantMediaSetValue<T> extends ConstantValue<T> {

    public ConstantMediaSetValue(T value) {
        super(value);
    }
}
