package viewer.display;

import java.net.URL;

/**
 * A key for an image, and the url to download it from
 */
public interface Source<T> {

	/**
	 * A null URL makes Downloader.downloadWith return without downloading.
	 */
	URL getUrl();
	T getKey();

}
