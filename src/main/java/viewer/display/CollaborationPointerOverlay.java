/*
 * Draws the collaboration partner's pointer over the displayed image while the local user is a
 * guest. It observes the collaboration model, and each model notification runs refresh, which
 * copies the guest flag and the pointer location and fires a change only when either differs.
 * render then places the pointer at that location scaled to the current image size and turned with
 * the view's rotation. It draws a class-wide image loaded on first use or, when that image cannot
 * be read, a drawn red dot.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class CollaborationPointerOverlay extends ComponentOverlay implements Observer {
    private static final Logger log = Logger.getLogger(CollaborationPointerOverlay.class);

    /**
     * Shared by all overlays and null until a load succeeds, so a failed read is tried again on
     * each later render.
     */
    private static BufferedImage pointerImage = null;

    private final CollaborationModel model;

    private RelativeLocation location = RelativeLocation.UNDEFINED;

    private boolean active = false;

    public CollaborationPointerOverlay(CollaborationModel model) {
        this.model = model;
        model.addObserver(this);
        refresh();
    }

    /**
     * The observer is removed first, and the finally block makes the base cleanup run even if that
     * removal throws.
     */
    public void destroy() {
        try
        {
            model.deleteObserver(this);
        } finally {
            super.destroy();
        }
    }

    public void render(Graphics2D graphics2D, Graphics2D layerGraphics, Graphics2D baseGraphics, SlideContext2 viewContext) {
        if(location == RelativeLocation.UNDEFINED || !active) return;
        MediaOrigin origin = new MediaOrigin(location, viewContext.getImage().getSize());
        // non-destructive to original graphics
        Graphics2D g2d = (Graphics2D) graphics2D.create();
        // Rotation is about the pointer's own spot, so the marker stays on the same image point
        // when the view is turned.
        g2d.rotate(viewContext.getLocation().radians, origin.getX(), origin.getY());
        BufferedImage pointerImage = loadPointerImage();
        if (pointerImage != null) {
            // The image's top-left corner sits on the pointer spot.
            g2d.drawImage(pointerImage, origin.getX(), origin.getY(), null);
        } else {
            // The fallback marker is centred on the spot: a 14 px black disc under a 10 px red one
            // leaves a 2 px black ring.
            g2d.setColor(Color.BLACK);
            g2d.fillOval(origin.getX() - 7, origin.getY() - 7, 14, 14);
            g2d.setColor(Color.RED);
            g2d.fillOval(origin.getX() - 5, origin.getY() - 5, 10, 10);
        }
        g2d.dispose();
    }

    public String getName() {
        return "collaboration";
    }

    private void refresh() {
        boolean visible = model.isGuest();
        RelativeLocation newLocation = model.getLocation();
        // equalsSafe tolerates null locations. Skipping unchanged states means no change is fired
        // for model updates that touch neither value.
        if(active != visible || !ObjectUtils.equalsSafe(location, newLocation))
        {
            active = visible;
            location = newLocation;
            fireChanged();
        }
    }

    public void update(Observable observable, Object o) {
        refresh();
    }

    private static BufferedImage loadPointerImage() {
        if (pointerImage == null) {
            try {
                pointerImage = ImageIO.read(ImageLoader.load(Messages.get("config.img.collaboration.pointer")));
            } catch (IOException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Could not load image for pointer " + Messages.get("config.img.collaboration.pointer"));
                }
            }
        }
        return pointerImage;
    }
}
