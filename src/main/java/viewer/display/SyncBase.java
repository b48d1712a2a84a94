package viewer.display;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatetix.mscope.common.Destroyable;

/**
 * The collaboration state of one feature of a view (navigation, annotations ...): it encodes the state to send to
 * the other participants, applies the state they send, and tells its listeners when its own state changed so that
 * it gets sent.
 */
public abstract class SyncBase implements SlideItem, Destroyable {

    private final List<ChangeListener3<? super SlideItem>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<? super SlideItem>>();

    /**
     * @return the name of the feature, under which its state is sent
     */
    public abstract String getFeatureName();

    /**
     * @return the state of the feature, encoded to be sent
     */
    public abstract byte[] toBytes();

    /**
     * Applies the state sent by another participant.
     *
     * @param msg    the encoded state
     * @param userId the participant who sent it
     */
    public abstract void applyCollaborationMessage(byte[] msg, String userId);

    /**
     * Tells the listeners that the state changed.
     */
    protected void publish() {
        for (ChangeListener3<? super SlideItem> listener : listeners) {
            listener.onChange(this);
        }
    }

    /**
     * The collaboration client key: the feature name.
     */
    @Override
    public String getKey() {
        return getFeatureName();
    }

    @Override
    public byte[] getData() {
        return toBytes();
    }

    @Override
    public void apply(byte[] data, String source) {
        applyCollaborationMessage(data, source);
    }

    @Override
    public void addChangeListener(ChangeListener3<? super SlideItem> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener3<? super SlideItem> listener) {
        listeners.remove(listener);
    }

    @Override
    public void destroy() {
        listeners.clear();
    }
}
