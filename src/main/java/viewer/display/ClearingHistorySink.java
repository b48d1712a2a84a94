/*
 * History sink that empties a History before forwarding each pushed element to another sink.
 */
package viewer.display;

public class ClearingHistorySink implements HistorySink
{
  public ClearingHistorySink(final HistorySink delegate,
                             final History history)
  {
    this.delegate = delegate;
    this.history = history;
  }

  @Override
  public void push(final HistoryElement element)
  {
    // Clearing first matters if the delegate is that same history, because clearing afterwards
    // would erase the element just pushed.
    history.clear();
    delegate.push(element);
  }

  private final HistorySink delegate;
  private final History history;
}
