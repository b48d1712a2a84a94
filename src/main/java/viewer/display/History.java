package viewer.display;

/**
 * History sink that can also go back: it reports whether back is possible, pops the latest
 * element, clears, and notifies change listeners.
 */
public interface History extends HistorySink, ListenerSource<ChangeListener3<History>>
{
  boolean canGoBack();

  HistoryElement pop();

  void clear();
}
