/*
 * Converts ViewerState2 to and from a flat Properties table. load reads the window size and
 * position, the recent-file list and the jar path, turning missing or bad window values into an
 * empty optional. toProperties writes the version, the window fields when present, the recent
 * files as numbered date/path pairs with a count, and the jar path when present.
 */
package viewer.display;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.common.mediaset.MediaSetItem;

import org.apache.log4j.Logger;

class ViewerStateStore {
    private static final Logger log = Logger.getLogger(ViewerStateStore.class);
    /**
     * The version key is never read, so a loaded state keeps version 0.
     */
    static ViewerState2 load(Properties prop) {
        ViewerState2 out = new ViewerState2();
        out.setMainWindowDisposition(loadMainWindowDisposition(prop));
        out.setRecentFiles(loadRecentFiles(prop));
        out.setJarFilePath(MasterIndexResult.ofNullable(prop.getProperty("ImageJ.jarFilePath")));
        return out;
    }

    private static MasterIndexResult<WindowDisposition> loadMainWindowDisposition(Properties prop) {
        // Any failure, such as a missing key (Integer.parseInt(null) throws NumberFormatException)
        // or non-numeric text, drops the whole disposition and logs a warning.
        try {
            WindowDisposition w = new WindowDisposition();
            w.setWidth(parseInt(prop.getProperty("MainWindowDisposition.width")));
            w.setHeight(parseInt(prop.getProperty("MainWindowDisposition.height")));
            w.setLocationX(parseInt(prop.getProperty("MainWindowDisposition.locationX")));
            w.setLocationY(parseInt(prop.getProperty("MainWindowDisposition.locationY")));
            // A missing value or any text other than "true" (ignoring case) parses as false rather
            // than failing.
            w.setMaximised(parseBoolean(prop.getProperty("MainWindowDisposition.maximised")));
            return MasterIndexResult.of(w);
        } catch (Exception e) {
            log.warn("Fail to generate MainWindowDisposition Object");
            return MasterIndexResult.empty();
        }
    }

    private static Map<Date,MediaSetItem> loadRecentFiles(Properties prop) {
        String recentFilesNum = prop.getProperty("recentfiles.size");
        // A missing count means no recent files. A non-numeric count throws out of load, because
        // there is no catch here.
        int n = recentFilesNum==null?0:parseInt(recentFilesNum);
        Map<Date,MediaSetItem> out = new TreeMap<>();
        for (int i=0; i<n; i++) {
            // A missing date makes parseLong throw, and a missing path makes the File constructor
            // throw NullPointerException; either one propagates out of load.
            long d = parseLong(prop.getProperty("recentfiles.date_" + intToString(i)));
            String mediaId = prop.getProperty("recentfiles.mediaid_" + intToString(i));
            Date date = new Date(d);
            File file = new File(mediaId);
            URL url = toUrl(file);
            // Entries whose path can't become a URL are dropped. If two entries share a date, the
            // later index replaces the earlier one in the map.
            if (url!=null) {
                out.put(date, new MediaSetItemImpl(new FileSource(file), url, file.getName(), file.getName(), false));
            }
        }
        return out;
    }

    private static URL toUrl(File f) {
        try {
            // toURI works from the absolute path, so a relative path is resolved against the
            // working directory.
            return f.toURI().toURL();
        } catch (MalformedURLException e) {
            log.warn("Fail to generate Url");
            return null;
        }
    }

    static Properties toProperties(ViewerState2 state) {
        Properties out = new Properties();
        // Written for every save, although load ignores it.
        out.setProperty("Global.version", intToString(state.getVersion()));
        writeMainWindowDisposition(state, out);
        writeRecentFiles(state, out);

        MasterIndexResult<String> jarFilePath = state.getJarFilePath();
        if (jarFilePath.isPresent()) {
            out.setProperty("ImageJ.jarFilePath", jarFilePath.get());
        }
        return out;
    }

    private static void writeMainWindowDisposition(ViewerState2 state, Properties out) {
        MasterIndexResult<WindowDisposition> disposition = state.getMainWindowDisposition();
        if (disposition.isPresent()) {
            WindowDisposition p = disposition.get();
            out.setProperty("MainWindowDisposition.width",intToString(p.getWidth()));
            out.setProperty("MainWindowDisposition.height",intToString(p.getHeight()));
            out.setProperty("MainWindowDisposition.locationX",intToString(p.getLocationX()));
            out.setProperty("MainWindowDisposition.locationY",intToString(p.getLocationY()));
            out.setProperty("MainWindowDisposition.maximised", booleanToString(p.isMaximised()));
        }
    }

    private static void writeRecentFiles(ViewerState2 state, Properties out) {
        Map<Date,MediaSetItem>  recentFiles =  state.getRecentFiles();
        int i=0;
        // Indices start at 0 and follow the map's iteration order. The stored path is the item
        // layer's path, which load later passes to new File.
        for (Map.Entry<Date,MediaSetItem> entry: recentFiles.entrySet()) {
            String mediaId = entry.getValue().getLayer().getPath();
            long t = entry.getKey().getTime();

            out.setProperty("recentfiles.date_" + intToString(i), longToString(t));
            out.setProperty("recentfiles.mediaid_" + intToString(i), mediaId);
            i++;
        }
        // The count is always written, so an empty list saves a size of 0 and loads back as empty.
        out.setProperty("recentfiles.size", intToString(recentFiles.entrySet().size()));
    }

    private static String intToString(int i) {
        return Integer.toString(i);
    }

    private static String booleanToString(boolean b) {
        return Boolean.toString(b);
    }

    private static String longToString(long i) {
        return Long.toString(i);
    }

    /**
     * Throws NumberFormatException on null or non-numeric text, which loadMainWindowDisposition
     * relies on to fall back to an empty disposition.
     */
    private static int parseInt(String s) {
        return Integer.parseInt(s);
    }

    private static boolean parseBoolean(String s) {
        return Boolean.parseBoolean(s);
    }

    private static long parseLong(String s) {
        return Long.parseLong(s);
    }

}
