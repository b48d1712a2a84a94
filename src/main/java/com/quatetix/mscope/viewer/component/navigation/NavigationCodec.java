/*
 * Serializes one media display's navigation state into a protobuf message, version 1, and restores
 * it. When no real layer is loaded yet, save writes the pending initial values instead of live
 * ones, so a restored state that has not been applied yet survives another save. restore writes
 * only the initial-value parameters and the rotation, in one transaction. Turning those values
 * into a layer and a center is left to the receiving parameter store.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ImageLayer;
import viewer.display.VirtualSlideFactory;
import viewer.display.ParameterModel;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.ParameterStore;

import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.media.comm.service.ImageFormatCodec;
import com.quatetix.mscope.media.comm.service.navigation.NavigationProtos;
import com.quatetix.mscope.viewer.component.ParameterCodec;
import com.google.protobuf.InvalidProtocolBufferException;

class NavigationCodec implements ParameterCodec<NavigationParameter> {

	@Override
	public int version() {
		return 1;
	}

	@Override
	public byte[] save(ParameterModel<NavigationParameter> model) {
		ImageLayer layer = model.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
		double rawMagnification;
		int zsliceIndex;
		RelativeLocation center;
		// The layer is compared by identity with the placeholder layer. A real layer supplies the
		// magnification, the z-slice index and the live center.
		if (layer != VirtualSlideFactory.DEFAULT_LEVEL) {
			rawMagnification = layer.getZoom().getScale();
			zsliceIndex = layer.getResolution().getIndex();
			center = model.get(NavigationParameter.CENTER_PARAMETER);
		} else {
			rawMagnification = model.get(NavigationParameter.INITIAL_RMI_PARAMETER);
			zsliceIndex = model.get(NavigationParameter.INITIAL_ZLEVEL_INDEX_PARAMETER);
			center = model.get(NavigationParameter.INITIAL_CENTER_PARAMETER);
		}
		return NavigationProtos.MediaNavigationStateMsg.newBuilder()
				.setRawMagnification(rawMagnification)
				.setZSliceIndex(zsliceIndex)
				.setCenter(ImageFormatCodec.toRelativeLocationMsg(center))
				.setRotation(model.get(NavigationParameter.ROTATION_PARAMETER).radians).build().toByteArray();
	}

	@Override
	public void restore(byte[] serialized, ParameterStore<NavigationParameter> editor) {
		try {
			final NavigationProtos.MediaNavigationStateMsg msg = NavigationProtos.MediaNavigationStateMsg.parseFrom(serialized);
			editor.update(new ParameterTransaction<NavigationParameter>() {
				@Override
				public void apply(ParameterEditor<NavigationParameter> state) {
					state.set(NavigationParameter.INITIAL_RMI_PARAMETER, msg.getRawMagnification());
					state.set(NavigationParameter.INITIAL_ZLEVEL_INDEX_PARAMETER, msg.getZSliceIndex());
					state.set(NavigationParameter.INITIAL_CENTER_PARAMETER, 
							ImageFormatCodec.toRelativeLocation(msg.getCenter()));
					state.set(NavigationParameter.ROTATION_PARAMETER, MediaSource.fromRadians(msg.getRotation()));
				}
			});
		} catch (InvalidProtocolBufferException e) {
			// Malformed bytes fail in parseFrom before update is called, so nothing is written to
			// the store. The parse error is rethrown wrapped in an illegal-argument exception.
			throw new IllegalArgumentException(e);
		}
	}

}
