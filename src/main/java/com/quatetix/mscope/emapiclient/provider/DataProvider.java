package com.quatetix.mscope.emapiclient.provider;

import viewer.display.ActionExecutor;
import viewer.display.Downloader;
import viewer.display.HeaderSource;
import viewer.display.MetadataReader;
import viewer.display.StreamReader;
import viewer.display.Callback2;
import viewer.display.TaskQueue;
import viewer.display.TaskQueue2;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.http.UrlParams;
import com.quatetix.mscope.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The viewer's access to the media server (the image API, {@code {mediaApiUrl}/jdgshttp}): reads the metadata of
 * the media, and runs the requests and their results on the viewer's executors. It also carries the limits under
 * which the viewer adds digitally zoomed levels to a media's pyramid.
 */
public class DataProvider {

    /** Runs everything in the calling thread and adds no zoomed levels. */
    public static final DataProvider NONE = new DataProvider(ActionExecutor.DEFAULT, ActionExecutor.DEFAULT, 0L, 0.0);

    private final ActionExecutor requestExecutor;
    private final ActionExecutor resultExecutor;
    private final long minimumPixelCount;
    private final double minimumMagnification;

    /**
     * @param requestExecutor      runs the requests (downloads)
     * @param resultExecutor       hands the results on (the event thread)
     * @param minimumPixelCount    a media without optical magnification gets zoomed levels until its largest level
     *                             has at least this many pixels
     * @param minimumMagnification a media with optical magnification gets zoomed levels until its largest level has
     *                             at least this magnification (the {@code minimumOpticalZoom} option)
     */
    public DataProvider(ActionExecutor requestExecutor, ActionExecutor resultExecutor, long minimumPixelCount,
                        double minimumMagnification) {
        this.requestExecutor = requestExecutor;
        this.resultExecutor = resultExecutor;
        this.minimumPixelCount = minimumPixelCount;
        this.minimumMagnification = minimumMagnification;
    }

    public ActionExecutor getRequestExecutor() {
        return requestExecutor;
    }

    public ActionExecutor getResultExecutor() {
        return resultExecutor;
    }

    /**
     * @return a new queue run by a thread of its own; the caller shuts it down
     */
    public TaskQueue getTaskQueue() {
        return new TaskQueue2("media-tasks");
    }

    /**
     * @return the minimum pixel count of the largest level of a media without optical magnification
     */
    public long getImageByteCount() {
        return minimumPixelCount;
    }

    /**
     * @return the minimum magnification of the largest level of a media with optical magnification
     */
    public double getImageDirectoryOffset() {
        return minimumMagnification;
    }

    /**
     * Reads the metadata of a media from the media server: GET {@code {media url}&src=metadata}, answered with the
     * JSON document that {@link RemoteMetadataReader} describes.
     *
     * @param mediaUrl the URL of the media on the image API
     * @throws DownloadException when the server answers with an error, or cannot be reached
     * @throws IOException       when the answer is not a metadata document
     */
    public MetadataReader readMetadata(URL mediaUrl) throws IOException, DownloadException {
        URL request = UrlParams.appendParameter(mediaUrl, "src", "metadata");
        final String[] body = new String[1];
        Downloader.download(request, new StreamReader() {
            @Override
            public void read(InputStream input, HeaderSource headers, Callback2 callback) throws IOException {
                body[0] = new String(IoUtils.toByteArray(input), StandardCharsets.UTF_8);
            }
        });
        if (body[0] == null) {
            throw new IOException("No metadata received from " + request);
        }
        return new RemoteMetadataReader(body[0]);
    }
}
