/*
 * Turns image production failures into user messages on the event bus. A download exception
 * reported through the failure handler is mapped, by its reason, to an event type. A production
 * event that is both recoverable and comes from a refreshable source triggers a refresh and an
 * info message instead of an error. Every other failure event is reported as an error. Both paths
 * build the message key from the lower-cased event type and add the details when there are any.
 */
package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.ChangeListener4;
import viewer.display.Messages;
import viewer.display.Refreshable;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.emapiclient.provider.ImageProductionEvent;
import com.quatetix.mscope.emapiclient.provider.ImageSource;

import org.apache.log4j.Logger;

public class ImageProductionErrorHandler implements ChangeListener4<ImageSource, ImageProductionEvent>, FailureHandler {

  private static final Logger logger = Logger.getLogger(ImageProductionErrorHandler.class);
  private final EventBus eventBus;

  public ImageProductionErrorHandler(EventBus bus) {
    this.eventBus = bus;
  }

  @Override
  public void handleFailure(ProcessExecutable execution, Exception e) {

    // Exceptions other than DownloadException produce no message at all.
    if (e instanceof DownloadException) {
      DownloadException de = (DownloadException) e;
      // Reasons other than not found and access denied keep UNKNOWN_ERROR.
      ImageProductionEvent.EventType type = ImageProductionEvent.EventType.UNKNOWN_ERROR;

      switch (de.getReason()) {
        case NOT_FOUND:
          type = ImageProductionEvent.EventType.IMAGE_UNAVAILABLE;
          break;
        case ACCESS_DENIED:
          type = ImageProductionEvent.EventType.ACCESS_DENIED;
          break;
      }
      showError(type, de.getMessage());
    }
  }

  @Override
  public void changed(ImageSource source, ImageProductionEvent event) {
    // Events that are not failures are ignored.
    if (event.isFailure()) {
      
      // A retry needs both a recoverable event and a source that can refresh; a recoverable
      // failure from any other source is reported as an error.
      if (event.isRecoverable() && (source instanceof Refreshable)) {
        logger.info("Recoverable error " + event.getType() + " ("
            + event.getMessage() + ") occurred, retrying ...");

        // Show a message in the event bus, but do not set a failure.
        
        eventBus.info("imagedownload",
            Messages.get("imageproduction.error.download.retry", new Object[0]));
        ((Refreshable)source).refresh();
      } else {
        showError(event.getType(), event.getMessage());
      }
    }
  }

  private void showError(ImageProductionEvent.EventType type, String details) {

    // The lower-cased string of the type picks the message key; for example IMAGE_UNAVAILABLE
    // looks up viewer.imagedisplay.error.image_unavailable.
    String translationKey = type.toString().toLowerCase();
    String message = null;
    // The details are appended on a new line only when they are not empty; otherwise only the
    // translated text is sent.
    if (!TextUtils.isEmpty(details)) {
      message = Messages.get("viewer.imagedisplay.error." + translationKey, new Object[0])
          + "\nDetails: " + details;
    } else {
      message = Messages.get("viewer.imagedisplay.error." + translationKey, new Object[0]);
    }
    eventBus.error("imagedownload", message);
  }
}
