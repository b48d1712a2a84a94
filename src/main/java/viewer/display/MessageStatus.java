/*
 * Status-bar text model that mirrors the message bus. Every bus change notifies observers, and
 * each getValue reads the text fresh from the bus's current message. destroy unregisters from the
 * bus.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.event.Message;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;

class MessageStatus extends BaseModel implements ChangeListener3<MessageBus>
{
  private final MessageBus messages;

  MessageStatus(MessageBus messages)
  {
    this.messages = messages;
    
    messages.addListener(this);
  }

  @Override
  public void destroy()
  {
    try
    {
      messages.removeListener(this);
    }
    finally
    {
      super.destroy();
    }
  }

  public String getMessage()
  {
    Message current = messages.getMessage();
    // With no current message, the text is the empty string rather than null.
    return current != null ? current.getText() : "";
  }

  @Override
  public void onChange(MessageBus source)
  {
    notifyChanged();
  }

  @Override
  public Object getValue()
  {
    return getMessage();
  }
}
