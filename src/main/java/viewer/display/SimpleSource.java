/*
 * Fixed pairing of a key and the URL to download it from, both stored as given.
 */
package viewer.display;

import java.net.URL;

public class SimpleSource<T> implements Source<T> {

	private final T key;
	private final URL url;

	public SimpleSource(T key, URL url) {
		this.key = key;
		this.url = url;
	}

	public T getKey() {
		return key;
	}

	public URL getUrl() {
		return url;
	}

}
