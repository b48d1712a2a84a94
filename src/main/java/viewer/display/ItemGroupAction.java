package viewer.display;

/**
 * An action modifier that follows an item group: it tells its listeners to check the action again whenever the
 * group changes (subclasses decide from the group whether the action is enabled).
 *
 * @param <T> the type of the group
 */
public class ItemGroupAction<T extends ListenerSource<ChangeListener3<T>>> extends ActionStateBase {

    private final T group;
    private final ChangeListener3<T> groupListener = new ChangeListener3<T>() {
        @Override
        public void onChange(T source) {
            fireStateChanged();
        }
    };

    public ItemGroupAction(T group) {
        this.group = group;
        group.addListener(groupListener);
    }

    @Override
    public void destroy() {
        group.removeListener(groupListener);
        super.destroy();
    }
}
