package viewer.display;

public interface History extends HistorySink, ListenerSource<SourceChangeListener<History>>
{
  boolean canGoBack();

  HistoryElement pop();

  void clear();
}
