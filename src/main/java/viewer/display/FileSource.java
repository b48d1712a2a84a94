package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaReference;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reference to a media given by its URL (the {@code reference} parameter of the viewer) or by a local file. The
 * media is identified by the {@code mediaId} query parameter when the URL has one, by the whole URL otherwise; the
 * kind of source it comes from is the {@code sourceType} query parameter ({@code file} for a local file).
 */
public class FileSource extends MediaReference {

    static final String MEDIA_ID_PARAMETER = "mediaId";
    static final String SOURCE_TYPE_PARAMETER = "sourceType";
    static final String FILE_SOURCE_TYPE = "file";

    private final URL url;
    private final Map<String, String> queryParameters;
    private final MediaIdentifier identifier;
    private final String sourceType;
    private final String path;

    /**
     * @param url the URL of the media
     * @param queryParameters the query parameters of the URL
     */
    public FileSource(URL url, Map<String, String> queryParameters) {
        this.url = url;
        this.queryParameters = Collections.unmodifiableMap(new LinkedHashMap<String, String>(queryParameters));
        String mediaId = queryParameters.get(MEDIA_ID_PARAMETER);
        this.identifier = new MediaIdentifier(mediaId != null && mediaId.length() > 0 ? mediaId : url.toExternalForm());
        this.sourceType = queryParameters.get(SOURCE_TYPE_PARAMETER);
        this.path = url.getPath();
    }

    /**
     * @param file the local media file
     */
    public FileSource(File file) {
        this.url = toUrl(file);
        this.queryParameters = Collections.emptyMap();
        this.identifier = new MediaIdentifier(file.getAbsolutePath());
        this.sourceType = FILE_SOURCE_TYPE;
        this.path = file.getAbsolutePath();
    }

    private static URL toUrl(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("No URL for " + file, e);
        }
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public MediaIdentifier getMediaIdentifier() {
        return identifier;
    }

    @Override
    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    @Override
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public MediaIdentifier getMediaGlobalReference() {
        return identifier;
    }
}
