/*
 * Owns one viewport of the viewer: its model observer, UI, viewport context, mouse listener,
 * started component handlers and image displays. The constructor wires these together in a
 * dependency order and announces the viewport to the viewer. startComponents creates and activates
 * handlers for the viewport. addDisplay attaches an image display and starts it with those
 * handlers, and setZoom binds the long-valued zoom to an observable double. destroy undoes these
 * steps, and objects registered with the lifecycle tracker are released last.
 */
package viewer.display;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;
import com.quatetix.mscope.viewer.context.application.impl.ViewerAction;
import com.quatetix.mscope.viewer.context.imagedisplay.ImageDisplay;
import com.quatetix.mscope.viewer.context.viewport.impl.ViewportContextImpl;
import com.quatetix.mscope.viewer.context.viewport.impl.ViewportModelObserver;
import com.quatetix.mscope.viewer.context.viewport.impl.ViewportMouseListener;
import com.quatetix.mscope.viewer.context.viewport.impl.ViewportUI;

import java.awt.AWTEvent;
import java.util.LinkedList;
import java.util.List;

public class ViewerController implements Destroyable {
	/**
	 * Tracks objects created here so that destroy can release them all with its final
	 * lifecycle.destroy() call.
	 */
	private final ButtonFactory lifecycle = new ButtonFactory();

	/**
	 * Zoom value handed to the viewport context; it stays 0 until setZoom binds it.
	 */
	private final ValueHolder<Long> zoomValue = lifecycle.track(new ValueHolder<Long>(0L));

	private final ViewerContext2 viewer;
	private final ViewportUI viewportUI;
	private final ViewportContextImpl viewportComponent;
	private final ViewportMouseListener inputListener;
	/**
	 * Handlers kept by startComponents; destroy deactivates each one.
	 */
	private final List<ComponentHandler> components = new LinkedList<>();
	/**
	 * Displays added by addDisplay; destroy destroys each one.
	 */
	private final List<ImageDisplay> displays = new LinkedList<>();

	public ViewerController(ViewerContext2 viewer) {
		this.viewer = viewer;

		// The model observer is built before the viewport context exists; setModel below connects
		// the two once the context has been created from the UI.
		ViewportModelObserver modelObserver = lifecycle.track(createViewportModel((ObservableValue) viewer.getWindowContext(), viewer.getApplicationState()));
		viewportUI = lifecycle.track(createViewportUI(modelObserver));
		viewportComponent = lifecycle.track(new ViewportContextImpl(viewer, viewportUI, zoomValue));
		modelObserver.setModel(viewportComponent);
		inputListener = new ViewportMouseListener(viewportUI, viewportComponent, viewer.createValueControl(ViewerAction.setActiveViewport));
		// The listener is registered toolkit-wide for mouse events, and destroy removes it first.
		viewportUI.getToolkit().addAWTEventListener(inputListener, AWTEvent.MOUSE_EVENT_MASK);
		// The viewer is told about the viewport only after everything is wired; destroy makes the
		// matching onSlideClosed call.
		viewer.onSlideOpened(viewportComponent);
	}

	@Override
	public void destroy() {
		// Teardown order: stop mouse input, unbind zoom, destroy displays, announce closing,
		// deactivate handlers, then release tracked objects.
		viewportUI.getToolkit().removeAWTEventListener(inputListener);
		zoomValue.unbind();
		for (ImageDisplay display : displays) {
			display.destroy();
		}
		displays.clear();
		viewer.onSlideClosed(viewportComponent);
		for(ComponentHandler component : components) {
			component.deactivate();
		}
		components.clear();

		lifecycle.destroy();
	}

	/**
	 * Get the client component for the display.
	 * @return the image component
	 */
	public ViewportUI getViewportUI() {
		return viewportUI;
	}

	public WindowedViewContext getViewportComponent() {
		return viewportComponent;
	}

	public void startComponents(Iterable<ViewerComponent> components) {
		for (ViewerComponent builder : components) {
			try {
				// A builder returning NO_COMPONENT is skipped. One that throws is logged under its
				// name, and the remaining builders still run.
				ComponentHandler component = builder.getStyle(viewportComponent);
				if (component != ComponentHandler.NO_COMPONENT) {
					this.components.add(component);
				}
			} catch (Exception e) {
				String name = builder.getName();
				viewportComponent.logError(Messages.get("viewer.startup.failure.component", new Object[]{name}), name, e);
			}
		}
		// Activation starts only after all handlers are created. A handler that fails is logged
		// and the others still activate.
		for (ComponentHandler component : this.components) {
			try {
				component.onActivate();
			} catch (Exception e) {
				String name = component.getDescription();
				viewportComponent.logError(Messages.get("viewer.startup.failure.component", new Object[]{name}), name, e);
			}
		}
	}

	public ImageDisplay addDisplay(AnnotationLayer layer) {
		ImageDisplay display = createImageDisplay(layer);
		displays.add(display);
		// The viewport switches to the new display's controller before its view is added and the
		// display is started with the handler list.
		viewportComponent.onSlideSwapped(display.getDisplayController());
		viewportUI.addView(display.getImageView());
		display.start(components);
		return display;
	}

	public void setZoom(ObservableValue<Double> zoom) {
		// The converter is tracked so that it is released with the controller. Each zoom value is
		// multiplied by MemoryLimits.getCacheBudget() and rounded, so 0.5 with a budget of 200
		// gives 100.
		zoomValue.bindTo(lifecycle.track(new Converter<Long, Double>(zoom) {
			@Override
			protected Long convert(Double value) {
				return Math.round(value * MemoryLimits.getCacheBudget());
			}
		}));
	}

	/**
	 * These factory methods are called from the constructor, so an override runs before the
	 * subclass's own fields are initialized.
	 */
	protected ViewportModelObserver createViewportModel(
			ObservableValue<WindowedViewContext> window, ObservableValue<CellGrid> state) {
		return new ViewportModelObserver(window, state);
	}

	protected ViewportUI createViewportUI(ViewportModelObserver modelObserver) {
		return new ViewportUI(modelObserver);
	}

	protected ImageDisplay createImageDisplay(AnnotationLayer layer) {
		return new ImageDisplay(viewportComponent, layer);
	}
}
