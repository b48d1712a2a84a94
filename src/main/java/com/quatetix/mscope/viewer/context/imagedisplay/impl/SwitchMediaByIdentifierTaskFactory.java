package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.Action2;
import viewer.display.ActionFactory;
import viewer.display.MediaSetHolder;
import viewer.display.Messages;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.event.EventBus;

/**
 * Creates tasks that switch the displayed media to the media set item of an identifier; an identifier that the
 * media set does not hold is reported as an image not found.
 */
class SwitchMediaByIdentifierTaskFactory implements ActionFactory<MediaIdentifier> {

  private final ActionGroup<MediaSetItem> switchMedia;
  private final ValueSource2<MediaSetHolder> mediaSet;
  private final EventBus notifier;

  SwitchMediaByIdentifierTaskFactory(ActionGroup<MediaSetItem> switchMedia, ValueSource2<MediaSetHolder> mediaSet,
      EventBus notifier) {
    this.switchMedia = switchMedia;
    this.mediaSet = mediaSet;
    this.notifier = notifier;
  }

  @Override
  public Action2 createAction(final MediaIdentifier identifier, final String source) {
    MediaSetHolder holder = mediaSet.getValue();
    if (holder == null || !holder.containsMedia(identifier)) {
      notifier.error("imagedisplay", Messages.get("viewer.imagedisplay.error.not_found"));
      return Action2.NONE;
    }
    final MediaSetItem item = holder.getEntry(identifier);
    return new Action2() {
      @Override
      public void run() throws Exception {
        switchMedia.perform(item, source);
      }
    };
  }
}
