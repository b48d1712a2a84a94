package com.quatetix.mscope.uploadtool;

import viewer.display.Action2;
import viewer.display.UploadComponent;
import viewer.display.UploadContext;
import viewer.display.UploadItem;
import viewer.display.UploadModel;
import viewer.display.UploadToolTextProvider;

import com.quatetix.mscope.common.configuration.MetaData;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.framework.plugin.impl.filesystem.UploadCallback;
import com.quatetix.mscope.common.framework.plugin.impl.filesystem.UploadPlugin;
import com.quatetix.mscope.commonviewer.log.UploadLogSender;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;
import com.quatetix.mscope.commonviewer.component.media.data.MediaItem;
import com.quatetix.mscope.commonviewer.component.media.data.MediaStatusType;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBar;
import com.quatetix.mscope.uploadtool.view.upload.ActionSetFactory;
import com.quatetix.mscope.uploadtool.view.upload.DefaultActionSetFactory;
import com.quatetix.mscope.uploadtool.view.upload.UploadStatusView;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The upload tool: lists the files named on its command line and uploads them one after the other to the media
 * server's upload endpoint with the upload plugin, each resuming where the server has it.
 * Usage: {@code UploadTool <upload url> <file>...}
 */
public class UploadTool implements UploadComponent, UploadComponent.ItemRegistry {

    private static final Logger LOG = Logger.getLogger(UploadTool.class);

    private final UploadModel uploadModel = new UploadModel();
    private final Map<MediaItem, Upload> uploads = new ConcurrentHashMap<MediaItem, Upload>();
    private final ActionSetFactory actionSetFactory = new DefaultActionSetFactory();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final UploadPlugin plugin = new UploadPlugin();

    public UploadTool(String uploadUrl) throws Exception {
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("UploadUrl", uploadUrl);
        plugin.configure(new MetaData("UploadService", settings), null);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: UploadTool <upload url> <file>...");
            System.exit(1);
        }
        UploadLogSender.getInstance().logToFile();
        final UploadTool tool = new UploadTool(args[0]);
        for (int i = 1; i < args.length; i++) {
            tool.add(new File(args[i]));
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                tool.createWindow().setVisible(true);
            }
        });
    }

    /**
     * The tool's window: the send logs button of its toolbar above the header and the list of the uploads.
     */
    JFrame createWindow() {
        final JFrame frame = new JFrame("mScope upload tool");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        ToolBar toolBar = new ToolBar();
        toolBar.addAction(UploadToolTextProvider.getInstance().format("sendlog.ui.dialog.title"), new Action2() {
            @Override
            public void run() {
                UploadLogSender.getInstance().show(frame);
            }
        });
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(new UploadStatusView(this), BorderLayout.CENTER);
        frame.setSize(1000, 400);
        return frame;
    }

    /**
     * Puts the file on the list and queues its upload.
     */
    public UploadItem add(File file) {
        MediaItem media = new MediaItem(file, file.getName(), file.lastModified());
        Upload upload = new Upload(media);
        uploads.put(media, upload);
        uploadModel.add(media);
        upload.resume();
        return upload;
    }

    @Override
    public UploadModel getUploadModel() {
        return uploadModel;
    }

    @Override
    public ItemRegistry getItemRegistry() {
        return this;
    }

    @Override
    public ActionSetFactory getActionSetFactory() {
        return actionSetFactory;
    }

    @Override
    public UploadItem getItem(MediaItem media) {
        return uploads.get(media);
    }

    /**
     * The upload of one file: queued on the tool's executor, paused by cancelling its run.
     */
    private class Upload implements UploadItem, UploadItem.Media, UploadContext, UploadCallback {

        private final MediaItem media;
        private volatile ProcessExecutable<Void> run;
        private volatile int progress;
        private volatile String message;

        Upload(MediaItem media) {
            this.media = media;
        }

        @Override
        public synchronized void resume() {
            final Map<String, Object> context = new HashMap<String, Object>();
            context.put("FilesToUpload", Collections.singletonList(media.getFile().getPath()));
            context.put("Callback", this);
            run = new ProcessExecutable<Void>() {
                @Override
                protected Void execute() throws Exception {
                    media.setMediaStatus(MediaStatusType.IN_PROGRESS);
                    media.start();
                    try {
                        plugin.uploadFiles(context, new ArrayList<NamedValue>());
                    } catch (Exception e) {
                        if (run == this && !isDone()) {
                            LOG.warn("Upload of " + media.getFile() + " failed", e);
                            message = e.getMessage();
                            media.setMediaStatus(MediaStatusType.UPLOAD_FAILED);
                        }
                        throw e;
                    } finally {
                        media.stop();
                    }
                    if (!isDone()) {
                        progress = 100;
                        message = null;
                        media.setMediaStatus(MediaStatusType.UPLOADED);
                    }
                    return null;
                }
            };
            context.put("Cancellable", run);
            media.setMediaStatus(MediaStatusType.QUEUED);
            executor.execute(run);
        }

        @Override
        public synchronized void cancel() {
            if (media.getStatus() == MediaStatusType.UPLOADED) {
                uploads.remove(media);
                uploadModel.remove(media);
            } else {
                run.cancel();
                media.setMediaStatus(MediaStatusType.PAUSED);
            }
        }

        @Override
        public void onProgress(int percent, long bytes) {
            progress = percent;
            media.refresh();
        }

        @Override
        public Media getMedia() {
            return this;
        }

        @Override
        public UploadContext getContext() {
            return this;
        }

        @Override
        public String getName() {
            return media.getName();
        }

        @Override
        public BufferedImage getThumbnail() {
            return media.getThumbnail();
        }

        @Override
        public MediaStatusType getStatus() {
            return media.getStatus();
        }

        @Override
        public int getProgress() {
            return progress;
        }

        @Override
        public long getRemainingSeconds() {
            return progress <= 0 ? 0L : getElapsedSeconds() * (100 - progress) / progress;
        }

        @Override
        public long getElapsedSeconds() {
            return media.getDuration() / 1000L;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public void addListener(MediaBox.MediaBoxListener listener) {
            media.addListener(listener);
        }

        @Override
        public void removeListener(MediaBox.MediaBoxListener listener) {
            media.removeListener(listener);
        }
    }
}
