/*
 * Holds a string-keyed map of viewer actions, with one ViewImageAction registered, and hands back
 * the media set group given at construction.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import java.util.HashMap;
import java.util.Map;

public class DefaultActionHost implements ActionHost {
		
	private Map<String, Action2> actions = new HashMap<String, Action2>();
	private ViewImageAction viewImageAction;
	private ActionGroup<MediaSetItem> mediaSetGroup;

	public DefaultActionHost(AppContext appContext, ActionGroup<MediaSetItem> mediaSetGroup) {
				
		// init actions
		viewImageAction = new ViewImageAction(appContext, this);
		// Assigned after ViewImageAction is built with this host, so getMediaSetGroup returns null
		// if called during that constructor.
		this.mediaSetGroup = mediaSetGroup;

		actions.put("viewimageAction", viewImageAction);
	}

	/* (non-Javadoc)
	 * @see ActionHost#getAction(java.lang.String)
	 */
	@Override
	public Action2 getAction(String keyStr) {
		// Unregistered keys give null, and the lookup is case-sensitive.
		return actions.get(keyStr);
	}

	@Override
	public ActionGroup<MediaSetItem> getMediaSetGroup() {
		return mediaSetGroup;
	}
}
