package viewer.display;

/**
 * Listener of the observable media set: told the media set after each change.
 */
public abstract class MediaSetValueListener implements ChangeListener4<ObservableValue<MediaSetHolder>, MediaSetHolder> {

    @Override
    public final void changed(ObservableValue<MediaSetHolder> source, MediaSetHolder value) {
        valueChanged(source, value);
    }

    /**
     * Called with the new media set.
     */
    protected abstract void valueChanged(ObservableValue<MediaSetHolder> source, MediaSetHolder value);
}
