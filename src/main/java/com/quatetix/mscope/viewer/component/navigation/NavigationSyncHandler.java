/*
 * Keeps the navigation state in step with a collaboration session. Any change to the parameter
 * model calls publish, and toBytes encodes center, scale, level, viewport and rotation into a
 * CollaborationNavigationMsg. Incoming bytes go the other way: applyCollaborationMessage decodes
 * them into center, scale, rotation and level. It hands that Quadruple, with the sender id, to the
 * callback, leaving the viewport out.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ImageLayer;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.Quadruple;
import viewer.display.SyncBase;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.media.comm.service.ImageFormatCodec;
import com.quatetix.mscope.media.comm.service.collaboration.CollaborationProtos;

class NavigationSyncHandler extends SyncBase {

    private final ParameterModel<NavigationParameter> state;
    private final ActionGroup<Quadruple<RelativeLocation, Double, MediaSource, Integer>> callback;

    NavigationSyncHandler(ParameterModel<NavigationParameter> state,
                          ActionGroup<Quadruple<RelativeLocation, Double, MediaSource, Integer>> callback) {
        this.state = state;
        this.callback = callback;
        // stateListener is set by its field initializer, which Java runs before this constructor
        // body even though the field is declared last, so it is not null here.
        state.addListener(stateListener);
    }

    @Override
    public void destroy() {
        try {
            state.removeListener(stateListener);
            stateListener = null;
        } finally {
            super.destroy();
        }
    }


    @Override
    public byte[] toBytes() {
        // Reads all parameters at call time; the layer must be set, since its scale and resolution
        // index are read from it.
        RelativeLocation location = state.get(NavigationParameter.CENTER_PARAMETER);
        ImageLayer layer = state.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        ImageSize viewport = state.get(NavigationParameter.VIEWPORT_PARAMETER);
        return CollaborationProtos.CollaborationNavigationMsg.newBuilder()
                .setCenter(ImageFormatCodec.toRelativeLocationMsg(location))
                .setScale(layer.getScale())
                .setLevel(layer.getResolution().getIndex())
                .setViewport(ImageFormatCodec.toPixelDimensionMsg(viewport))
                .setRotation(state.get(NavigationParameter.ROTATION_PARAMETER).radians)
                .build().toByteArray();
    }

    @Override
    public void applyCollaborationMessage(byte[] data, String senderId) {
        try {
            CollaborationProtos.CollaborationNavigationMsg msg = CollaborationProtos.CollaborationNavigationMsg.parseFrom(data);
            callback.perform(
                    new Quadruple<>(ImageFormatCodec.toRelativeLocation(msg.getCenter()), msg.getScale(),
                            MediaSource.fromRadians(msg.getRotation()), msg.getLevel()),
                    senderId
            );
        } catch (Exception e) {
            // Any failure, from parsing or from callback.perform, surfaces as
            // IllegalArgumentException with the original as cause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getFeatureName() {
        return "navigation";
    }

    private ParameterListener<NavigationParameter> stateListener = new ParameterListener<NavigationParameter>() {
        @Override
        public void parameterChanged(ParameterModel<NavigationParameter> state,
                                       ParameterChange<NavigationParameter> change) {
            // Publishes on every change, whichever parameter it touched.
            publish();
        }
    };

}
