/*
 * Keeps one frame's annotations in step between collaborating viewers. toBytes writes every model
 * in the collection into a protobuf list, and applyCollaborationMessage makes the local collection
 * match a received list. It creates missing models, updates those whose current or saved
 * annotation differs, applies visibility and removes local models the message leaves out. Because
 * the sync observes the collection, every notification it raises, including ones caused by
 * applying a message, triggers publish().
 */
package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.Page;
import viewer.display.SyncBase;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationProtoConverter;
import com.quatetix.mscope.media.comm.service.collaboration.CollaborationProtos.CollaborationAnnotationListMsg;
import com.quatetix.mscope.media.comm.service.collaboration.CollaborationProtos.CollaborationAnnotationMsg;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelFactory;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Sync implementation for all annotations on a single slide frame.
 */
public class CollaborationAnnotationSync extends SyncBase implements Observer {
  private final AnnotationModelCollection annotationModels;
  private final Page slideContext;
  private final ValueSource2<MediaSetItem> mediaSetProvider;
  private final ValueSource2<DisplayedSlideDescription> slideDescriptionProvider;

  public CollaborationAnnotationSync(AnnotationModelCollection models,
          Page frame,
          ValueSource2<MediaSetItem> mediaSetProvider,
          ValueSource2<DisplayedSlideDescription> slideDescriptionProvider) {
    this.annotationModels = models;
    this.slideContext = frame;
    this.mediaSetProvider = mediaSetProvider;
    this.slideDescriptionProvider = slideDescriptionProvider;

    // Registration happens in the constructor; only destroy removes it, so an undestroyed sync
    // keeps publishing on every change.
    this.annotationModels.addObserver(this);
  }

  /*
   * (non-Javadoc)
   * @see viewer.display.SyncBase#destroy()
   */
  @Override
  public void destroy() {
    // The finally block lets the base cleanup run even if deleting the observer throws.
    try {
      annotationModels.deleteObserver(this);
    } finally {
      super.destroy();
    }
  }

  /*
   * (non-Javadoc)
   * @see viewer.display.SyncBase#toBytes()
   */
  @Override
  public byte[] toBytes() {
    CollaborationAnnotationListMsg.Builder annotationList =
            CollaborationAnnotationListMsg.newBuilder();

    // One entry per model, in the collection's iteration order; visibility is taken relative to
    // this sync's page, and both the current and the saved annotation are sent.
    for (AnnotationModel annotation: annotationModels) {
      annotationList.addAnnotation(CollaborationAnnotationMsg.newBuilder()
              .setId(annotation.getId())
              .setVisible(annotation.isVisible(slideContext))
              .setSelected(annotation.isSelected())
              .setAnnotation(
              AnnotationProtoConverter.toProto(annotation.getAnnotation()))
              .setSavedAnnotation(AnnotationProtoConverter.toProto(annotation.getSavedAnnotation())));
    }

    return annotationList.build().toByteArray();
  }

  /*
   * (non-Javadoc)
   * @see viewer.display.SyncBase#applyCollaborationMessage(byte[], java.lang.String)
   */
  @Override
  public void applyCollaborationMessage(byte[] msg, String userId) {
    CollaborationAnnotationListMsg annotationsMsg;
    try {
      // A message that fails to parse is rethrown as IllegalArgumentException, and then no local
      // model is changed.
      annotationsMsg = CollaborationAnnotationListMsg.parseFrom(msg);
      // Every local id is listed first and ticked off as the message mentions it; ids left over
      // are removed at the end. Example: local ids 1, 2, 3 and message ids 2, 4 mean 2 is checked
      // for changes, 4 is created, and 1 and 3 are removed.
      List<Integer> unprocessedAnnotations = new LinkedList<Integer>();

      for (AnnotationModel annotation: annotationModels) {
        unprocessedAnnotations.add(annotation.getId());
      }

      for (CollaborationAnnotationMsg annotationMsg: annotationsMsg.getAnnotationList()) {
        // The cast makes this List.remove(Object), removing the id value rather than the element
        // at that index.
        unprocessedAnnotations.remove((Integer) annotationMsg.getId());

        AnnotationModel model = annotationModels.getById(annotationMsg.getId());

        if (model == null) {
          // A new model uses the layer of the current media set and the format of the current
          // slide description; its saved annotation is set before it is added to the collection.
          model = AnnotationModelFactory.create(mediaSetProvider.getValue().getLayer(),
                  AnnotationProtoConverter.fromProto(annotationMsg.getAnnotation()),
                  slideDescriptionProvider.getValue().getFormat());

          model.setSavedAnnotation(AnnotationProtoConverter.fromProto(annotationMsg.getSavedAnnotation()));

          annotationModels.add(model);
        } else if (!ObjectUtils.equalsSafe(AnnotationProtoConverter.toProto(model.getAnnotation()), annotationMsg.getAnnotation())
                || !ObjectUtils.equalsSafe(AnnotationProtoConverter.toProto(model.getSavedAnnotation()), annotationMsg.getSavedAnnotation())) {
          // Runs only when the current or the saved annotation differs from the message as protos;
          // the saved annotation is set before the current one.
          model.setSavedAnnotation(AnnotationProtoConverter.fromProto(annotationMsg.getSavedAnnotation()));
          model.setAnnotation(AnnotationProtoConverter.fromProto(annotationMsg.getAnnotation()));
        }

        // Visibility is applied for every received entry whether or not it changed, and selection
        // is cleared; the message's selected flag isn't read here.
        model.setVisible(annotationMsg.getVisible(), slideContext);
        model.setSelected(false);
      }

      for (Integer id: unprocessedAnnotations) {
        // Removal runs after all creations and updates; each id still comes from the collection,
        // since only local ids were listed.
        annotationModels.remove(annotationModels.getById(id));
      }
    } catch (InvalidProtocolBufferException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /*
   * (non-Javadoc)
   * @see viewer.display.SyncBase#getFeatureName()
   */
  @Override
  public String getFeatureName() {
    return "annotations";
  }

  /*
   * (non-Javadoc)
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  @Override
  public void update(Observable observable, Object state) {
    // Any notification from the observed collection republishes its full state.
    publish();
  }
}
