package com.quatetix.mscope.common.framework.plugin.impl.filesystem;

import org.apache.hc.client5.http.classic.HttpClient;

import com.quatetix.mscope.common.http.HttpRequests;
import com.quatetix.mscope.common.http.HttpResponse;
import com.quatetix.mscope.common.http.UrlParams;
import com.quatetix.mscope.common.util.NamedValue;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.log4j.Logger;

/**
 * Uploads a file to an HTTP endpoint, continuing from the offset the server reports.
 */
public class ResumableUploader {

    private static final Logger LOG = Logger.getLogger(ResumableUploader.class);
    private final ProgressHandler callback;
    /**
     * Path to the file that is to be uploaded.
     */
    private String filePath;

    private String uploadUrl;
    private List<NamedValue> extraParams;
    private HttpPost post = null;

    /**
     * Instantiate a new ResumableUploader object and set its variables to the provided parameters.
     * @param filePath path to the file that is to be uploaded to the server.
     * @param uploadUrl base URL of the upload endpoint
     */
    public ResumableUploader(String filePath, String uploadUrl, List<NamedValue> extraParams) {
        this(filePath, uploadUrl, extraParams, new NoOpProgressHandler());
    }

    public ResumableUploader(String filePath, String uploadUrl, List<NamedValue> extraParams, ProgressHandler handler) {

        this.filePath = filePath;
        this.uploadUrl = uploadUrl;
        this.extraParams = extraParams;
        this.callback = defaultCallback(handler);
    }

    private ProgressHandler defaultCallback(ProgressHandler handler) {
        if (handler == null){
            return new NoOpProgressHandler();
        }
        return handler;
    }

    /**
     * Asks the server how many bytes of the file it already holds.
     *
     * @return the server's reply, the number of bytes already received
     * @throws RuntimeException if the server could not be queried
     * @throws Exception
     */
    public String fetchServerOffset() throws Exception {
        File fileToUpload = new File(filePath);
        String url = buildUrl(fileToUpload);
        HttpResponse response = HttpRequests.get(url, -1);
        if (response!= null && response.isSuccessful()) {
            return new String(response.getBody());
        } else {
            String logMessage = "Could not verify progress of The file: " + fileToUpload.getAbsolutePath();
            LOG.warn(logMessage + ": " + (response!=null?response.getErrorMessage():"Unknown error."));
            throw new RuntimeException(logMessage);
        }
    }

    private String buildUrl(File fileToUpload) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(uploadUrl.trim());
        UrlParams.appendParam(url, "filename", fileToUpload.getName());
        UrlParams.appendParam(url, "filesize", Long.toString(fileToUpload.length()));
        if (extraParams!=null) {
            for (NamedValue extraParam : extraParams) {
                UrlParams.appendParam(url, extraParam.getName(), extraParam.getValue());
            }
        }
        return url.toString();
    }

    /**
     * Fetches the server's offset and posts the file as a multipart request,
     * passing that offset as the "offset" URL parameter.
     *
     * @throws Exception
     */
    public void upload() throws Exception {

        String offsetServer = fetchServerOffset();
        long offset = Long.parseLong(offsetServer);
        File fileToUpload = new File(filePath);
        String url = buildUrl(fileToUpload);
        LOG.info("starting upload of: " + filePath + " to url: " + url + ", Offset on server: " + offsetServer);

        url = UrlParams.appendNameValues(url, "offset", Long.toString(offset));


        HttpClient httpClientToUse = HttpClientBuilder.create().build();

        post = new HttpPost(url);

        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.addPart(fileToUpload.getName(), new FileBody(fileToUpload));
        ProgressEntity.ProgressListener progress = new ProgressEntity.ProgressListener() {

            @Override
            public void onProgress(float percent) {
                callback.getProgress().update((int) percent, 0L);
            }
        };
        HttpEntity entity = entityBuilder.build();

        post.setEntity(new ProgressEntity(entity, progress));
        httpClientToUse.execute(post);

        LOG.info("The file: " + fileToUpload.getAbsolutePath() + " was uploaded successfully ...");
    }

    public void cancel() {
        if (post != null) {
            post.cancel();
        }
    }
}
