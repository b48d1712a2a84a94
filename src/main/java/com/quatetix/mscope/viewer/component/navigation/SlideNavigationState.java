/*
 * Holds one slide's navigation parameters. Every edit goes through StateView.edit: the transaction
 * writes into a StateChangeFilter, LocationClamper runs on that same change set, and the collected
 * changes are applied only afterwards. The filter sets NAVIGATED on the first real change. It also
 * turns the INITIAL_* magnification, z-level index and center into a virtual layer and center: at
 * once if a real layer exists, otherwise when the first real layer arrives. After destroy, the
 * state view falls back to ParameterStateView.EMPTY.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ImageLayout;
import viewer.display.SlideLevelUtils;
import viewer.display.ImageLayer;
import viewer.display.VirtualSlideFactory;
import viewer.display.Resolution;
import viewer.display.ParameterTransaction;
import viewer.display.WritableParameterAccessor;
import viewer.display.TypedParameterKey;
import viewer.display.ParameterAccessor;
import viewer.display.ModelSource;
import viewer.display.ParameterStateBase;
import viewer.display.ParameterTarget;
import viewer.display.ParameterStateView;
import viewer.display.ParameterChangeSet;
import viewer.display.ParameterStateViewBase;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.ObjectUtils;

class SlideNavigationState extends ParameterStateBase<NavigationParameter> implements ModelSource<NavigationParameter> {
	private final ParameterTransaction<NavigationParameter> listener;
	private final WritableParameterAccessor<Boolean, Boolean, NavigationParameter> scaleParam;
	private final ParameterAccessor<ImageLayer, NavigationParameter> slideParam;
	private final ParameterAccessor<Double, NavigationParameter> zoomParam;
	private final ParameterAccessor<Integer, NavigationParameter> levelParam;
	private final ParameterAccessor<RelativeLocation, NavigationParameter> locationParam;
	private StateView stateView;

	SlideNavigationState() {
		super(NavigationParameter.PARAMETERS);
		this.listener = new LocationClamper();
		this.stateView = new StateView();
		this.scaleParam = writable(NavigationParameter.NAVIGATED_PARAMETER);
		this.slideParam = accessor(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
		this.zoomParam = accessor(NavigationParameter.INITIAL_RMI_PARAMETER);
		this.levelParam = accessor(NavigationParameter.INITIAL_ZLEVEL_INDEX_PARAMETER);
		this.locationParam = accessor(NavigationParameter.INITIAL_CENTER_PARAMETER);
	}
	
	@Override
	public void destroy() {
		try {
			// Clearing the view makes getStateView return the empty view. super.destroy runs in
			// the finally block even if clearing fails.
			stateView = null;
		} finally {
			super.destroy();
		}
	}

	@Override
	protected ParameterStateView<NavigationParameter> getStateView() {
		StateView view = this.stateView;
		return view != null ? view : ParameterStateView.EMPTY;
	}
	
	private class StateView extends ParameterStateViewBase<NavigationParameter> implements ParameterStateView<NavigationParameter> {
		public StateView() {
			super(SlideNavigationState.this);
		}

		@Override
		public void edit(ParameterTransaction<NavigationParameter> editor) {
			ParameterChangeSet<NavigationParameter> changes = new StateChangeFilter(SlideNavigationState.this);
			editor.apply(changes);
			// The clamp runs after the caller's transaction on the same change set, so the center
			// is corrected within the same edit.
			listener.apply(changes);
			if (changes.hasChanges()) {
				SlideNavigationState.this.applyChanges(changes.getChanges());
			}
		}
	}

	// Initial values are held back until a real layer is known, then folded into it.
	private class StateChangeFilter extends ParameterChangeSet<NavigationParameter> {
		private StateChangeFilter(
				ParameterTarget<NavigationParameter> target) {
			super(target);
		}

		@Override
		public <T, TM> void set(TypedParameterKey<T, TM, NavigationParameter> key, TM value) {
			ImageLayer slide = slideParam.getValue();
			// NAVIGATED is set only when it is not already set, the key is not the viewport, the
			// edit is not the first layer replacing the placeholder, and the value differs from
			// the current one. For example, a resize that changes only the viewport never counts
			// as navigation.
			if (!scaleParam.getValue() &&
						key != NavigationParameter.VIEWPORT_PARAMETER &&
						!((key == NavigationParameter.VIRTUAL_LAYER_PARAMETER) &&
								(slide == VirtualSlideFactory.DEFAULT_LEVEL)) &&
						!ObjectUtils.equalsSafe(value, SlideNavigationState.this.accessor(key).getValue())) {
				scaleParam.setValue(Boolean.TRUE);
			}
			// With a real layer, initial values are applied at once and not stored under their own
			// keys. Magnification rebuilds the layer at the same resolution, the z-index rebuilds
			// it at the same zoom, and the center goes straight to CENTER.
			if (((key == NavigationParameter.INITIAL_RMI_PARAMETER) ||
					(key == NavigationParameter.INITIAL_ZLEVEL_INDEX_PARAMETER) ||
					(key == NavigationParameter.INITIAL_CENTER_PARAMETER)) &&
						(slide != VirtualSlideFactory.DEFAULT_LEVEL)) {
				ImageLayout format = slide.getLevel();
				if (key == NavigationParameter.INITIAL_RMI_PARAMETER) {
					double value2 = (Double) value;
					if (value2 != slide.getZoom().getScale()) {
						super.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, format.viewportForMagnification(
								value2, slide.getResolution()));
					}							
				} else if (key == NavigationParameter.INITIAL_CENTER_PARAMETER) { 
					RelativeLocation value2 = (RelativeLocation) value;
					if (value2 != get(NavigationParameter.CENTER_PARAMETER)) {
						super.set(NavigationParameter.CENTER_PARAMETER, value2);
					}							
				} else {
					int value2 = (Integer) value;
					if (value2 != slide.getResolution().getIndex()) {
						super.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, 
								format.viewportFor(slide.getZoom(), SlideLevelUtils.findLayer(value2, format)));
					}
				}
			} else if ((key == NavigationParameter.VIRTUAL_LAYER_PARAMETER) &&
					(zoomParam.isSet() || levelParam.isSet() || locationParam.isSet())) {
				if (zoomParam.isSet() || levelParam.isSet()) {
					ImageLayer layer = (ImageLayer) value;
					// Example: pending zoom 20.0 and level 2 with an incoming layer at scale 20.0
					// and index 2 keeps the layer as is. Otherwise the layer is rebuilt, using
					// each pending value that is set and the layer's own value for the other.
					if ((layer.getZoom().getScale() == zoomParam.getValue()) &&
							(layer.getResolution().getIndex() == levelParam.getValue())) {
						super.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, layer);
					} else {
						ImageLayout format = layer.getLevel();
						double zoom = zoomParam.isSet() ? zoomParam.getValue() : layer.getZoom().getScale();
						Resolution level = levelParam.isSet() ? SlideLevelUtils.findLayer(levelParam.getValue(), format) : layer.getResolution();
						super.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, format.viewportForMagnification(zoom, level));
					}
				}
				if (locationParam.isSet()) {
					super.set(NavigationParameter.CENTER_PARAMETER, get(NavigationParameter.INITIAL_CENTER_PARAMETER));
				}
				// The pending values are cleared after they are folded in, so they apply only
				// once. NavigationCodec.save then reads live values instead.
				unset(NavigationParameter.INITIAL_RMI_PARAMETER);
				unset(NavigationParameter.INITIAL_ZLEVEL_INDEX_PARAMETER);
				unset(NavigationParameter.INITIAL_CENTER_PARAMETER);
			} else {
				super.set(key, value);
			}
		}
	}
	
}
