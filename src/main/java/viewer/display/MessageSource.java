package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.commonviewer.common.event.Message;

/**
 * Holds the latest status message of a part of the program (such as the directory scanner) and tells its
 * listeners when a new one arrives.
 */
public class MessageSource implements com.quatetix.mscope.commonviewer.common.event.MessageBus {

    private final List<ChangeListener3<com.quatetix.mscope.commonviewer.common.event.MessageBus>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<com.quatetix.mscope.commonviewer.common.event.MessageBus>>();

    private volatile Message message = Message.EMPTY;

    @Override
    public Message getMessage() {
        return message;
    }

    /**
     * Makes the message the current one and tells the listeners.
     */
    public void setMessage(Message newMessage) {
        message = newMessage != null ? newMessage : Message.EMPTY;
        for (ChangeListener3<com.quatetix.mscope.commonviewer.common.event.MessageBus> listener : listeners) {
            listener.onChange(this);
        }
    }

    @Override
    public void addListener(ChangeListener3<com.quatetix.mscope.commonviewer.common.event.MessageBus> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener3<com.quatetix.mscope.commonviewer.common.event.MessageBus> listener) {
        listeners.remove(listener);
    }
}
