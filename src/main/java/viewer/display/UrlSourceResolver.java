/*
 * Resolves every URL to a source that uses it as both download address and key, and never returns
 * null.
 */
package viewer.display;

import java.net.URL;

public class UrlSourceResolver implements SourceResolver<URL> {

	@Override
	public Source<URL> resolve(final URL url) {
		return new Source<URL>() {

			public URL keyUrl() {
				return url;
			}

			public URL getUrl() {
				return url;
			}

			public URL getKey() {
				return keyUrl();
			}
		};
	}

}
