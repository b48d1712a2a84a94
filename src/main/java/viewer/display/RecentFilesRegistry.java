package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.mediaset.MediaSetItem;

/**
 * Single shared instance. Observers are notified only after addRecent has saved a new entry.
 */
public class RecentFilesRegistry extends Observable /* observers are notified when the recent files change */{
	private static final Logger log = Logger.getLogger(RecentFilesRegistry.class);
	/**
	 * Upper bound on stored entries. Adding a tenth file drops one entry.
	 */
	private static int maxSize = 9;
	
	private WindowState viewSettings = null; 
	private Map<Date, MediaSetItem> recent;
	private String currentId = null;
	
	private static final RecentFilesRegistry INSTANCE = new RecentFilesRegistry();
	public static RecentFilesRegistry getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Adds a file to the recent files list.
	 */
	public void addRecent(MediaSetItem fileHandle){
		if(recent == null){
			reload();
		}
		
		// Files without an identifier are skipped, with nothing saved and no notification.
		if(fileHandle.getLayer().getMediaIdentifier() == MediaIdentifier.NONE){
			log.warn("Saving recent file was aborted. " + fileHandle + " has no global identifier.");
		}else{
			
			// Reloads from disk before editing, so the edit starts from the saved list rather than
			// the cached map.
			ViewerState2 viewerState = LocalConfig.load();
			recent = viewerState.getRecentFiles();
			
			Collection<MediaSetItem> recentAr = recent.values(); // view backed by the map
			recentAr.remove(fileHandle); // drop an existing entry so the file is stored again under the newest date
			recent.put(new Date(), fileHandle);
			// The size can reach maxSize + 1 here. The entry removed is the first one in the map's
			// iteration order.
			if(recentAr.size() > maxSize){
				Iterator<MediaSetItem> it = recentAr.iterator();
				it.next();
				it.remove();				
			}
			viewerState.setRecentFiles(recent);
			LocalConfig.save(viewerState);
			
			setChanged();
			notifyObservers();
		}
	}
	
	/**
	 * Sets the id of the current open file.
	 */
	public void setCurrentId(String id){
		// Writes only when the id differs from the last one set. A null id throws
		// NullPointerException.
		if(!id.equals(currentId)){
			ViewerState2 viewerState = LocalConfig.load();
			viewerState.setJarFilePath(MasterIndexResult.of(id));
			LocalConfig.save(viewerState);
			
			currentId = id;
		}
	}
	
	/**
	 * Gets the id of the current open file.
	 */
	public MasterIndexResult<String> getCurrentId(){
		return LocalConfig.load().getJarFilePath();
	}

	/**
	 * Loads the recents list from disk.
	 */
	public Map<Date, MediaSetItem> reload() {
		ViewerState2 viewerState = LocalConfig.load();
		recent = viewerState.getRecentFiles();
		return recent;
	}
	
	/**
	 * Gets the recents list, loading it first if needed.
	 */
	public Map<Date, MediaSetItem> getRecent(){
		if(recent == null){
			reload();
		}
		return recent;
	}
	
}
