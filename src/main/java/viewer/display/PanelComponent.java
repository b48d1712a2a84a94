package viewer.display;

/**
 * A tool shown in the tool bar of the viewer (such as the colour tool): its name and tooltip, whether it can be
 * selected, is active and is enabled; its listeners are told when that changes.
 */
public interface PanelComponent extends ListenerSource<ChangeListener3<PanelComponent>> {

    /**
     * @return the key of the tool among the tools of the tool bar
     */
    String getId();

    /**
     * @return the text shown for the tool
     */
    String getName();

    String getTooltip();

    /**
     * @return whether clicking the tool selects it (as opposed to opening its view)
     */
    boolean isSelectable();

    /**
     * @return whether the tool is in use (shown highlighted)
     */
    boolean isActive();

    boolean isEnabled();
}
