/*
 * Bounded back-history of navigation snapshots that empties itself whenever the displayed slide
 * changes. The newest entry sits at the head of the linked list. push skips a snapshot equal to
 * the current head and trims the list to 100 entries. Every change is announced to listeners
 * through the base class.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class HistoryStack extends ImageRendererBase<History> implements History, ValueListener<DisplayedSlideDescription>
{
  public HistoryStack(final ObservableValue<DisplayedSlideDescription> slideSource)
  {
    this.slideSource = slideSource;
    // Subscribing here is what makes a slide change clear the history. destroy unsubscribes inside
    // try so that base teardown still runs.
    slideSource.addListener(this);
  }

  @Override
  public void destroy()
  {
    try
    {
      slideSource.removeListener(this);
    }
    finally
    {
      super.destroy();
    }
  }

  @Override
  public void push(final HistoryElement element)
  {
    // peek returns null on an empty list, and equals(null) is false, so the first push is always
    // stored.
    if(element.equals(elements.peek()))
      return;
    
    elements.addFirst(element);
    // For example, pushing onto 100 entries gives 101, and then the oldest entry at the tail is
    // dropped, leaving 100.
    while(elements.size() > 100)
      elements.removeLast();

    notifyListeners(this);
  }

  @Override
  public boolean canGoBack()
  {
    return !elements.isEmpty();
  }

  @Override
  public HistoryElement pop()
  {
    try
    {
      if(!elements.isEmpty())
      {
        final HistoryElement result = elements.removeFirst();
        notifyListeners(this);
        return result;
      }
      else
        return HistoryElement.EMPTY;
    }
    catch(final NoSuchElementException e)
    {
      return HistoryElement.EMPTY;
    }
  }

  @Override
  public void clear()
  {
    // Listeners are told only when something was actually removed.
    if(!elements.isEmpty())
    {
      elements.clear();
      notifyListeners(this);
    }
  }

  @Override
  public void valueChanged(final ObservableValue<DisplayedSlideDescription> source,
                       final DisplayedSlideDescription description)
  {
    clear();
  }

  private final LinkedList<HistoryElement> elements = new LinkedList<HistoryElement>();
  private final ObservableValue<DisplayedSlideDescription> slideSource;
}
