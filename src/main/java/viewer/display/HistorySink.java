package viewer.display;

/**
 * Receiver of navigation snapshots through push; implementations here either store them or forward
 * them.
 */
public interface HistorySink
{
  void push(final HistoryElement element);
}
