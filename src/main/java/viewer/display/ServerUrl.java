package viewer.display;

import java.net.URL;

/**
 * The address of the image server that a JPIP session sends its requests to.
 */
public final class ServerUrl {

    private final URL url;

    public ServerUrl(URL url) {
        if (url == null) {
            throw new IllegalArgumentException("No server URL");
        }
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServerUrl && url.toExternalForm().equals(((ServerUrl) other).url.toExternalForm());
    }

    @Override
    public int hashCode() {
        return url.toExternalForm().hashCode();
    }

    @Override
    public String toString() {
        return url.toExternalForm();
    }
}
