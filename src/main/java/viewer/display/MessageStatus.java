package viewer.display;

import com.quatetix.mscope.commonviewer.common.event.Message;
import com.quatetix.mscope.commonviewer.common.event.MessageEvents;

class MessageStatus extends BaseModel implements ChangeListener3<MessageEvents>
{
  private final MessageEvents messages;

  MessageStatus(MessageEvents messages)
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
    Message current = messages.getCurrent();
    return current != null ? current.getText() : "";
  }

  @Override
  public void onChange(MessageEvents source)
  {
    notifyChanged();
  }

  @Override
  public Object getValue()
  {
    return getMessage();
  }
}
