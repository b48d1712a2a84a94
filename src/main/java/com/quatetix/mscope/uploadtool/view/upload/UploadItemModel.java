/*
 * Wraps one upload item as a view model. It forwards every media event to its own listeners. It
 * also works out button states, button labels, colour, progress and time text from the media's
 * current status. The constructor attaches to the media, so destroy must be called to detach
 * again.
 */
package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.UploadItem;
import viewer.display.Messages;

import com.quatetix.mscope.commonviewer.common.view.AbstractViewModel;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;
import com.quatetix.mscope.commonviewer.component.media.data.MediaStatusType;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UploadItemModel extends AbstractViewModel {

	private UploadItem item;

	public UploadItemModel(UploadItem item) {
		super();
		this.item = item;
		// The listener field is already set here, because field initializers run after super() and
		// before the rest of the constructor body.
		this.item.getMedia().addListener(listener);
	}

	@Override
	public void destroy() {
		item.getMedia().removeListener(listener);
	}

	private final MediaBox.MediaBoxListener listener = new MediaBox.MediaBoxListener() {
		@Override
		public void onMediaBoxEvent(ModelEvent2 event) {
			fireEvent(event);
		}
	};

	public UploadItem getItem() {
		return item;
	}

	public boolean isResumable() {
		// Only can resume when it is paused or fails.
		return item.getMedia().getStatus() == MediaStatusType.PAUSED || item.getMedia().getStatus() == MediaStatusType.UPLOAD_FAILED;
	}

	public boolean isCancellable() {
		// Only can cancel these statuses
		return item.getMedia().getStatus() == MediaStatusType.IN_PROGRESS || item.getMedia().getStatus() == MediaStatusType.UPLOAD_FAILED || item.getMedia().getStatus() == MediaStatusType.QUEUED
				|| item.getMedia().getStatus() == MediaStatusType.UPLOADED;
	}

	public String getResumeText() {
		return Messages.get("upload.status.panel.button.resume");
	}

	/**
	 * For UPLOADED the cancel button stays enabled (see isCancellable) but reads as clear; every
	 * other status uses the cancel label.
	 */
	public String getCancelText() {
		if (item.getMedia().getStatus() != MediaStatusType.UPLOADED) {
			return Messages.get("upload.status.panel.button.cancel");
		} else {
			return Messages.get("upload.status.panel.button.clear");
		}
	}

	public Color getStatusColor() {
		return item.getMedia().getStatus().getColor();
	}

	public String getName() {
		return item.getMedia().getName();
	}

	public Icon getThumbnail() {
		return new ImageIcon(item.getMedia().getThumbnail());
	}

	/**
	 * Returns the status's message key, not display text; UploadPanel passes it through Messages
	 * to get the text.
	 */
	public String getStatusText() {
		return item.getMedia().getStatus().getLabelKey();
	}

	public String getEtaText() {
		return String.valueOf(
				formatDuration(item.getMedia().getRemainingSeconds()));
	}

	public String getElapsedText() {
		return String.valueOf(
				formatDuration(item.getMedia().getElapsedSeconds()));
	}

	public int getProgress() {
		return item.getMedia().getProgress();
	}

	/**
	 * Formats seconds as zero-padded HH:MM:SS. For example, 3725 gives 1 hour with 125 seconds
	 * left, which is 2 minutes and 5 seconds, so 01:02:05. Hours are not wrapped, so 360000 gives
	 * 100:00:00.
	 */
	private static String formatDuration(long sTime) {
		long hrs = sTime / 3600L;
		long temp = sTime % 3600L;
		long min = temp / 60L;
		long sec = temp % 60L;

		return ((hrs < 10 ? "0" : "") + hrs + ":" + (min < 10 ? "0" : "")
				+ min + ":" + (sec < 10 ? "0" : "") + sec);
	}
}
