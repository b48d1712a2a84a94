/*
 * Holds one media file's display state. The file, name and timestamp are fixed at construction; a
 * thumbnail and label are set later; the status lives in a MediaState; and a per-item progress
 * tracker measures duration. Setters and start/stop always send a CHANGED event to listeners,
 * while setStatusCodeAndTime and refresh send one only when they actually change the status or the
 * stored duration. Identity is the file alone: equals and hashCode both go through it, so items
 * with different names but the same file are equal.
 */
package com.quatetix.mscope.commonviewer.component.media.data;

import viewer.display.AbstractModel;
import viewer.display.ImageUtils;
import viewer.display.ProgressTracker;
import viewer.display.ProgressTrackers;

import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;

import java.awt.image.BufferedImage;
import java.io.File;

    public class MediaItem extends AbstractModel<MediaBox.MediaBoxListener>
            implements EditableMediaBox {

        /**
         * Returned by getThumbnail until a thumbnail is set, so callers always get an image;
         * hasThumbnail tells the two cases apart.
         */
        public static final BufferedImage PLACEHOLDER_IMAGE =
            ImageUtils.loadImageOrPlaceholder("images/forelogo_opaque.png", 128, 128);

        public static final BufferedImage NO_THUMBNAIL_IMAGE =
            ImageUtils.loadImageOrPlaceholder("images/no_thumbnail.png", 128, 128);

        private final File file;
        private BufferedImage thumbnail;
        private ProgressTracker progress;
        private String label;
        private final MediaState state = new DefaultMediaState();
        private final String name;
        private final long timestamp;

        public MediaItem(File f, String name) {
            // A timestamp of 0 is stored when none is given.
            this(f, name, 0L);
        }

        public MediaItem(File f, String name, long timestamp) {
            super(MediaBox.MediaBoxListener.DEFAULT);
            this.file = f;
            this.name = name;
            this.timestamp = timestamp;
            // Each item gets its own tracker, and start, stop, refresh and getDuration all act on
            // it.
            this.progress = ProgressTrackers.create();
        }


        @Override
        public File getFile() {
            return this.file;
        }

        @Override
        public BufferedImage getThumbnail() {
            return this.thumbnail != null ? this.thumbnail : PLACEHOLDER_IMAGE;
        }

        @Override
        public boolean hasThumbnail() {
            return this.thumbnail != null;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public MediaStatusType getStatus() {
            return this.state.getStatus();
        }

        @Override
        public int getStatusCode() {
            return this.state.getStatusCode();
        }

        @Override
        public long getStatusTime() {
            return this.state.getStatusTime();
        }

        @Override
        public void setThumbnail(BufferedImage thumbnail) {
            this.thumbnail = thumbnail;
            fireModelChange(NewModelChangeEventType.CHANGED);
        }

        @Override
        public void setStatusCodeAndTime(int code, long time) {
            // Fires only when the code or the time differs, so setting code 2 at time 500 twice
            // notifies listeners once.
            if (code != this.state.getStatusCode() || this.state.getStatusTime() != time) {
                this.state.setStatusTime(time);
                this.state.setStatusCode(code);
                fireModelChange(NewModelChangeEventType.CHANGED);
            }
        }

        @Override
        public void setMediaStatus(MediaStatusType mediaStatusType) {
            this.state.setStatus(mediaStatusType);
            fireModelChange(NewModelChangeEventType.CHANGED);
        }

        @Override
        public void setLabel(String label) {
            this.label = label;
            fireModelChange(NewModelChangeEventType.CHANGED);
        }

        @Override
        public String getLabel() {
            return this.label;
        }

        @Override
        public void start() {
            this.progress.start();
            fireModelChange(NewModelChangeEventType.CHANGED);
        }

        @Override
        public void stop() {
            this.progress.stop();
            fireModelChange(NewModelChangeEventType.CHANGED);
        }

        @Override
        public void refresh() {
            this.progress.update();
            // update() refreshes the tracker. Its duration is copied into the state only when it
            // has moved, so repeated refresh calls stay silent while nothing changes.
            if (this.state.getDuration() != this.progress.getDuration()) {
                this.state.setDuration(this.progress.getDuration());
                fireModelChange(NewModelChangeEventType.CHANGED);
            }
        }

        @Override
        public long getDuration() {
            // Reads the tracker directly, so the result can run ahead of the duration stored in
            // the state until refresh runs.
            return this.progress.getDuration();
        }

        @Override
        public boolean equals(Object obj) {
            // Any MediaBox with an equal file compares equal, whatever its other fields. hashCode
            // uses the same file, which keeps hashed collections consistent.
            if (!(obj instanceof MediaBox)) {
                return false;
            }
            MediaBox mediaBox = (MediaBox) obj;
            return this.getFile().equals(mediaBox.getFile());
        }

        @Override
        public int hashCode() {
            return this.file.hashCode();
        }

        @Override
        public long getTimestamp() {
            return this.timestamp;
        }

        @Override
        public ProgressTracker getProgress() {
            return this.progress;
        }
    }
