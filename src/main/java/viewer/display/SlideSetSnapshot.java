package viewer.display;

/**
 * The state of the image production of the slides shown, as the status bar observes it. No production state is
 * reported yet beyond {@link #EMPTY}.
 */
public enum SlideSetSnapshot {

    /** Nothing being produced. */
    EMPTY
}
