package viewer.display;

/**
 * The view of an image producer's output that its sinks have rendered again when the tiles they wait for arrive.
 */
public interface ProducerView {

    /**
     * Renders the current position again from the tiles at hand.
     *
     * @param repaint whether the rendering counts as complete even when tiles are still missing
     */
    void repaint(boolean repaint);
}
