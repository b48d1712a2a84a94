/*
 * Presents a named display context by forwarding each request to one of three collaborators.
 * Toolbar actions go to the tool bar, and the state observable comes from the state source. Mouse
 * listeners, overlays, renderers, filters, key bindings, focus and cursor go to the interactive
 * slide view. A few members are answered here instead: both number formats come from the same
 * plain factory method, the interaction mode is fixed, and destroy releases nothing. Beyond the
 * four references set in the constructor, the adapter keeps no state.
 */
package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.ImageDisplayContext;
import viewer.display.ImageFilter;
import viewer.display.ImageOverlay;
import viewer.display.ImageProducer;
import viewer.display.ImageRenderer2;
import viewer.display.ImageSlideViewBase;
import viewer.display.NamedDisplayContext;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.InteractionMode;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageRenderer;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBar;
import com.quatetix.mscope.commonviewer.common.view.rendering.ImageDisplayMeasurementNumberFormat;

import java.awt.Cursor;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

class ImageDisplayContextAdapter implements NamedDisplayContext, Destroyable {

	/**
	 * Supplies only the observable returned by getState; every other view request goes to
	 * interactiveContext.
	 */
	private final ImageDisplayContext stateSource;
	private final ImageSlideViewBase interactiveContext;
	/**
	 * Receives the plain, toggle and repeating actions, and its results are returned unchanged.
	 */
	private final ToolBar toolBar;
	private final String name;
	
	ImageDisplayContextAdapter(String name, ImageSlideViewBase interactiveContext, ImageDisplayContext stateSource, ToolBar toolBar) {
		super();
		this.name = name;
		this.stateSource = stateSource;
		this.interactiveContext = interactiveContext;
		this.toolBar = toolBar;
	}
	
	/**
	 * Has nothing to release, because the adapter registers no listeners of its own.
	 */
	@Override
	public void destroy() {
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public ActionResult addAction(String label, Action2 action) {
		return toolBar.addAction(label, action);
	}

	@Override
	public ActionResult addToggleAction(String label, Action2 action, ObservableValue<Boolean> state) {
		return toolBar.addToggleAction(label, action, state);
	}

	@Override
	public ActionResult addRepeatingAction(String label, Action2 action, int period, int delay) {
		return toolBar.addRepeatingAction(label, action, period, delay);
	}

	@Override
	public ActionResult addImageMouseListener(ImageDisplayMouseListener displayMouseListener) {
		return interactiveContext.addImageMouseListener(displayMouseListener);
	}

	@Override
	public ActionResult addOverlay(String name, JComponent component, OverlayComponentPosition position,
			InteractiveImageDisplayContext.VisibilityOption visibilityOption) {
		// The overlay name is not passed on; the interactive view receives only the component,
		// position and visibility option.
		return interactiveContext.addOverlay(component, position, visibilityOption);
	}

	@Override
	public ActionResult addRenderer(ImageRenderer imageRenderer) {
		return interactiveContext.addRenderer(imageRenderer);
	}

	@Override
	public ActionResult bindKey(KeyStroke keyStroke, Action2 action) {
		return interactiveContext.bindKeyStroke(keyStroke, action);
	}

	@Override
	public ImageProducer<PaintedImagePosition> getImageProducer() {
		// The image box of the interactive view serves as the image producer.
		return interactiveContext.getImageBox();
	}

	@Override
	public ActionResult addFilter(ImageFilter imageFilter) {
		return interactiveContext.addFilter(imageFilter);
	}

	@Override
	public ActionResult addOverlay(ImageOverlay overlay) {
		return interactiveContext.addOverlay(overlay);
	}

	@Override
	public ObservableValue<PaintedImagePosition> getImagePositionProvider() {
		return interactiveContext.getImagePositionProvider();
	}

	@Override
	public ObservableValue<DisplayState> getDisplayState() {
		// The display state handed out is the interactive view's hover state.
		return interactiveContext.getHoverState();
	}

	@Override
	public NumberFormat getDistanceFormat() {
		// Distance and area both use the same plain measurement format.
		return ImageDisplayMeasurementNumberFormat.createPlainFormat();
	}

	@Override
	public NumberFormat getAreaFormat() {
		return ImageDisplayMeasurementNumberFormat.createPlainFormat();
	}

	@Override
	public void requestFocus() {
		// Focus goes to the root component of the interactive view.
		interactiveContext.getRootComponent().grabFocus();
	}

	@Override
	public void setCursor(int cursorType) {
		// A negative type passes null, so the root component falls back to its parent's cursor.
		// Zero or above is looked up as a predefined AWT cursor; for example, 12 gives the hand
		// cursor.
		interactiveContext.getRootComponent().setCursor(cursorType >= 0 ? Cursor.getPredefinedCursor(cursorType) : null);
	}

	@Override
	public ImageRenderer2 getRenderer() {
		return interactiveContext.getRenderer();
	}

	@Override
	public ImagePainter getImagePainter() {
		// The painter handed out is the interactive view's overlay renderer.
		return interactiveContext.getOverlayRenderer();
	}

	@Override
	public ActionResult addTooltipProvider(ImageDisplayListener tooltipProvider) {
		return interactiveContext.addTooltipProvider(tooltipProvider);
	}
	
	@Override
	public ActionResult setMode(InteractionMode mode) {
		// Mode requests are ignored and report NONE. getMode answers DEFAULT to match.
		return ActionResult.NONE;
	}

	@Override
	public InteractionMode getMode() {
		return InteractionMode.DEFAULT;
	}

	@Override
	public ObservableValue<InteractiveImageDisplayContext.State> getState() {
		return stateSource.getState();
	}

}
