/*
 * Watches a message bus and shows ERROR and FATAL messages in a modal error dialog over the given
 * parent component. The constructor registers the display with the bus, and destroy removes it.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.event.Message;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Listens for errors on the message bus, and displays them in an error dialog.
 *
 */
class ErrorMessageDisplay implements ChangeListener3<MessageBus>, Destroyable {
    ErrorMessageDisplay(MessageBus messageBus, Component parent) {
        this.messageBus = messageBus;
        this.parent = parent;
        this.messageBus.addListener(this);
    }

    @Override
    public void destroy() {
        this.messageBus.removeListener(this);
    }

    private void showError(final Message message) {
        // The dialog is shown later on the event thread. Anything thrown while building or showing
        // it, including VirtualMachineError, is swallowed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (message != null) try {
                    String title = Messages.get("viewer.error.generic.title", message.getSource());
                    JOptionPane.showMessageDialog(parent, message.getText(), title, JOptionPane.ERROR_MESSAGE);
                } catch (Exception ignored) {
                } catch (VirtualMachineError ignored) {
                }
            }
        });
    }

    @Override
    public void onChange(MessageBus messageSource) {
        // lastMessage is updated for every message, not just errors, so the same error shows again
        // if any other message came in between.
        Message message = messageSource.getMessage();

        // Show errors and fatal errors, but not the same message twice in a row.
        if (message != null && !message.equals(this.lastMessage) &&
                (message.getType() == Message.Type.ERROR || message.getType() == Message.Type.FATAL))
            showError(message);

        this.lastMessage = message;
    }

    private final MessageBus messageBus;
    private final Component parent;
    private transient Message lastMessage;
}
