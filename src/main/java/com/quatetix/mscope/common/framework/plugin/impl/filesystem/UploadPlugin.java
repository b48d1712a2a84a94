package com.quatetix.mscope.common.framework.plugin.impl.filesystem;

import viewer.display.PluginBase;

import com.quatetix.mscope.common.execution.ExecutableListener;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UploadPlugin extends PluginBase {

    protected static final Logger LOG = Logger.getLogger(UploadPlugin.class);
    private int filesCount = 0;

    /**
     * @param context upload parameters; a non-null "Callback" entry takes the place of the default progress handler
     */
    @Override
    public void execute(Map<String, Object> context) throws Exception {
        uploadFiles(context, new ArrayList<NamedValue>());
    }

    /**
     * @param context upload parameters; a non-null "Callback" entry takes the place of the default progress handler
     */
    public void uploadFiles(Map<String, Object> context, List<NamedValue> extraParams) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug("execute method in uploadPlugin starting");
            LOG.debug("context parameters: " + context.toString());
        }
        Iterable<?> files = params.getIterable("FilesToUpload", context);
        String fileToIngest= params.getString("FileToIngest", "", context);
        UploadCallback callback = (UploadCallback) context.get("Callback");

        ProcessExecutable cancellable = (ProcessExecutable) context.get("Cancellable");
        String machineName = (String) context.get("machineName");
        String customParameters = params.getParameter("customParameters", "");
        String uploadUrl = params.getString("UploadUrl", "http://localhost:8080/mediaapi/upload", context).trim();
        if (!TextUtils.isEmpty(fileToIngest)) {
            extraParams.add(new ImmutableNameValuePair("fileToIngest", fileToIngest));
        }
        if (!TextUtils.isEmpty(customParameters)){
            String[] customPropertiesArray = customParameters.split(";");
            for(String customPropertyString:customPropertiesArray){
                String[] nameValue = customPropertyString.split("=");
                extraParams.add(new ImmutableNameValuePair(nameValue [0], nameValue.length > 1 ? nameValue[1] : ""));
            }
        }
        if (!TextUtils.isEmpty(machineName)){
            extraParams.add(new ImmutableNameValuePair("machineName", machineName));
        }

        String mediaId= params.getString("mediaId", "", context);

        if (!TextUtils.isEmpty(mediaId)){
            extraParams.add(new ImmutableNameValuePair("mediaId", mediaId));
        }


        for (Object file : files) {
            uploadFile(uploadUrl, file, callback, cancellable, extraParams);
            filesCount++;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("uploadUrl = " + uploadUrl +" with fileToIngest = " + fileToIngest);
            LOG.debug("list files count: " + filesCount);
        }
    }

    protected void uploadFile(String uploadUrl, Object file, UploadCallback callback, ProcessExecutable cancellable, List<NamedValue> extraParams) throws Exception {
        String filePath = (String) file;
        final ResumableUploader uploader;
        if (callback != null) {
            CallbackProgressHandler callbackHandler = new CallbackProgressHandler(callback);
            uploader = new ResumableUploader(filePath, uploadUrl, extraParams, callbackHandler);
        } else {
            uploader = new ResumableUploader(filePath, uploadUrl, extraParams);
        }

        if (cancellable != null) {
            cancellable.addListener(new ExecutableListener() {
                @Override
                public void onStateChanged(ProcessExecutable changedExecutable, ProcessExecutable.State state) {
                    switch (state) {
                        case EXECUTION_FAILED:
                        case PROCESS_FAILED:
                        case CANCELLED:
                            uploader.cancel();
                            break;
                        case WAITING:
                            uploader.cancel();
                            break;
                    }
                }
            });
        }
        uploader.upload();
    }

    @Override
    public void reset() throws Exception {
        filesCount = 0;
        super.reset();
    }
}
