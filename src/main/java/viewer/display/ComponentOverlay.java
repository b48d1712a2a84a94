package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.awt.Graphics2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The base of an overlay painted over the slide image by a component: the overlay renders on copies of the
 * graphics it is given, and tells its listeners when it has to be painted again.
 */
public abstract class ComponentOverlay implements ImageOverlay, Destroyable {

    private static final Logger LOG = Logger.getLogger(ComponentOverlay.class);

    private final List<Listener<ImageOverlay>> listeners = new CopyOnWriteArrayList<Listener<ImageOverlay>>();

    /**
     * Renders the overlay.
     *
     * @param imageGraphics graphics in slide (layout) coordinates
     * @param layerGraphics graphics in the coordinates of the displayed layer
     * @param baseGraphics graphics in screen coordinates
     * @param context the geometry of the painted view
     */
    public abstract void render(Graphics2D imageGraphics, Graphics2D layerGraphics, Graphics2D baseGraphics,
            SlideContext2 context);

    /**
     * @return the name that identifies the overlay
     */
    public abstract String getName();

    /**
     * Renders the overlay on copies of the graphics, so that it leaves their state as it found it.
     */
    @Override
    public void paint(Graphics2D imageGraphics, Graphics2D layerGraphics, Graphics2D baseGraphics,
            SlideContext2 context) {
        Graphics2D image = (Graphics2D) imageGraphics.create();
        Graphics2D layer = (Graphics2D) layerGraphics.create();
        Graphics2D base = (Graphics2D) baseGraphics.create();
        try {
            render(image, layer, base, context);
        } finally {
            image.dispose();
            layer.dispose();
            base.dispose();
        }
    }

    @Override
    public String getId() {
        return getName();
    }

    @Override
    public void addListener(Listener<ImageOverlay> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener<ImageOverlay> listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the overlay has changed and is to be painted again.
     */
    protected void fireChanged() {
        for (Listener<ImageOverlay> listener : listeners) {
            try {
                listener.onChange(this);
            } catch (RuntimeException e) {
                LOG.error("Overlay listener failed", e);
            }
        }
    }

    @Override
    public void destroy() {
        listeners.clear();
    }
}
