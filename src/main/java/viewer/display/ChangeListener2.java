/*
 * Listener for change events on a tree of MediaSetTreeItem nodes; CHANGE_TYPE is the notifier that
 * delivers each event by calling the recipient's onChange.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.model.event.ModelChangeEvent;

public interface ChangeListener2 {
  Notifiers.Notifier<ChangeListener2, MediaSetTreeItem> CHANGE_TYPE = new Notifiers.AbstractNotifier<ChangeListener2, MediaSetTreeItem>() {
    @Override
    public void deliver(
        ChangeListener2 recipient,
        ModelChangeEvent<MediaSetTreeItem> message) {
      recipient.onChange(message);
    }
  };

  void onChange(ModelChangeEvent<MediaSetTreeItem> event);
}
