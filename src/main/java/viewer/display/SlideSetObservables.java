package viewer.display;

/**
 * Shared observable values of {@link SlideSetSnapshot}.
 */
public final class SlideSetObservables {

    /** An observable that stays at {@link SlideSetSnapshot#EMPTY}, for sources that produce nothing. */
    public static final ObservableValue<SlideSetSnapshot> EMPTY =
        new ConstantValue<SlideSetSnapshot>(SlideSetSnapshot.EMPTY);

    private SlideSetObservables() {
    }
}
