package viewer.display;

import java.awt.Graphics2D;

/**
 * Something painted over the slide image (trace mask, extraction frame, ...).
 */
public interface ImageOverlay
{
	/**
	 * Paints the overlay.
	 *
	 * @param imageGraphics graphics in slide (layout) coordinates
	 * @param layerGraphics graphics in the coordinates of the displayed layer
	 * @param baseGraphics graphics in screen coordinates
	 * @param context the geometry of the painted view
	 */
	void paint(Graphics2D imageGraphics, Graphics2D layerGraphics, Graphics2D baseGraphics, SlideContext2 context);

	/** The identifier of the overlay. */
	String getId();

	void addListener(Listener<ImageOverlay> listener);

	void removeListener(Listener<ImageOverlay> listener);
}
