/*
 * Supplies change notifications, the slide items to sync, and key/byte-array attachments sent with
 * invites and state pushes.
 */
package viewer.display;

public interface CollaborationEvents extends ListenerSource<ChangeListener3<CollaborationEvents>>, Iterable<SlideItem> {
    public Iterable<Pair<String, byte[]>> getInviteAttachments();

    public Iterable<Pair<String, byte[]>> getStateAttachments();
}
