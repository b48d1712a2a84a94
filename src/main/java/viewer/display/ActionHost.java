package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

/**
 * host object for actions in the viewer
 *
 */
public interface ActionHost {

	/**
	 * Looks up an action by the key it was registered under.
	 */
	public Action2 getAction(String keyStr);

	public ActionGroup<MediaSetItem> getMediaSetGroup();
}
