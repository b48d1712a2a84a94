/*
 * Holds the viewer's persisted settings: a version number, the optional main window size and
 * position, an optional jar file path, and recent media sets keyed by date. A new instance starts
 * at version 0, with both optionals empty and an empty date-sorted map. ViewerStateStore fills it
 * from Properties and writes it back to them.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

class ViewerState2 {
    /**
     * Nothing in this class changes the version after construction, so it stays 0.
     */
    private int version;
    private MasterIndexResult<WindowDisposition> mainWindowDisposition;
    private MasterIndexResult<String> jarFilePath;
    /**
     * Defaults to a TreeMap, so entries iterate in ascending date order; setRecentFiles may
     * replace it with any map.
     */
    private Map<Date,MediaSetItem> recentFiles;

    public ViewerState2() {
        this.version = 0;
        this.mainWindowDisposition = MasterIndexResult.empty();
        this.jarFilePath= MasterIndexResult.empty();
        this.recentFiles = new TreeMap<>();
    }

    int getVersion() {
        return this.version;
    }

    MasterIndexResult<WindowDisposition> getMainWindowDisposition() {
        return this.mainWindowDisposition;
    }

    void setMainWindowDisposition(MasterIndexResult<WindowDisposition> mainWindowDisposition) {
        this.mainWindowDisposition = mainWindowDisposition;
    }

    public MasterIndexResult<String> getJarFilePath() {
        return jarFilePath;
    }

    public void setJarFilePath(MasterIndexResult<String> jarFilePath) {
        this.jarFilePath = jarFilePath;
    }

    Map<Date,MediaSetItem> getRecentFiles() {
        return this.recentFiles;
    }

    /**
     * Stores the given map itself, so later changes to that map show through getRecentFiles.
     */
    void setRecentFiles(Map<Date, MediaSetItem> recentFiles) {
        this.recentFiles = recentFiles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewerState2 that = (ViewerState2) o;
        
        // Fields are compared in the order version, window disposition, jar path, recent files.
        // The first mismatch gives false, and a null field equals only null.
        return version != that.version ? false :
        	    ((mainWindowDisposition != null ?
                !mainWindowDisposition.equals(that.mainWindowDisposition) :
                that.mainWindowDisposition != null) ? false :
					(jarFilePath != null ?
					!jarFilePath.equals(that.jarFilePath) :
					that.jarFilePath != null) ? false :
						!(recentFiles != null ? !recentFiles.equals(that.recentFiles) : that.recentFiles != null));
    }

    @Override
    public int hashCode() {
        // Combines the same four fields with a multiplier of 31 and 0 for null, so states that are
        // equal give equal hashes.
        int result = version;
        result = 31 * result + (mainWindowDisposition != null ? mainWindowDisposition.hashCode() : 0);
        result = 31 * result + (jarFilePath != null ? jarFilePath.hashCode() : 0);
        result = 31 * result + (recentFiles != null ? recentFiles.hashCode() : 0);
        return result;
    }
}
