package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.viewer.context.application.impl.PageChangeController;

import org.apache.log4j.Logger;

/**
 * Opens the media selected in the directory scanner in the viewer, through the host's media set action, shows the
 * viewer page and keeps the media among the recent files, as the welcome page's recent file buttons do. It is
 * enabled while a media is selected.
 */
public class ViewImageAction implements Action2 {

    private static final Logger LOG = Logger.getLogger(ViewImageAction.class);

    private final AppContext selection;
    private final ActionHost host;

    public ViewImageAction(AppContext selection, ActionHost host) {
        this.selection = selection;
        this.host = host;
    }

    @Override
    public boolean isEnabled(String source) {
        return SelectionUtil.getSelectionState(selection) != MediaSetItem.EMPTY
            && host.getMediaSetGroup().isEnabled(source);
    }

    @Override
    public void run() {
        MediaSetItem item = SelectionUtil.getSelectionState(selection);
        if (item != MediaSetItem.EMPTY) {
            LOG.info("Viewing " + item.getTitle());
            host.getMediaSetGroup().perform(item, "directoryscanner");
            PageChangeController.getInstance().showPage("ViewerPage");
            RecentFilesRegistry.getInstance().addRecent(item);
        }
    }
}
