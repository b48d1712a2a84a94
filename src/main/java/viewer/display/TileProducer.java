package viewer.display;

/**
 * Produces tiles for queued requests; it can be told to drop what is queued and that painted tiles or their
 * results are no longer shown.
 *
 * @param <T> the type of the painted tiles
 * @param <R> the type of the results
 */
public interface TileProducer<T, R> {

    /**
     * Drops the requests queued so far.
     */
    void cancelAll();

    /**
     * The painted tile is no longer shown.
     */
    void discardTile(T tile);

    /**
     * The result is no longer shown.
     */
    void discardResult(R result);
}
