/*
 * Draws a warning banner across the top of the screen whenever the observed flag says a derived
 * image is being viewed. A second observable, the display state, decides whether the banner is
 * drawn half-transparent: this happens when the origin's Y lies between zero and the banner
 * height. The banner height is measured on each paint and reused by the visibility check, so that
 * check uses the height from the last paint, or 20 before the first one. destroy detaches both
 * listeners and always calls the base destroy.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

class DerivedImageWarningPainter extends ImageLayerBase {
    DerivedImageWarningPainter(ObservableValue<Boolean> viewingDerivedImage, ObservableValue<DisplayState> displayState) {
        this.visibility = viewingDerivedImage;
        this.zoomState = displayState;

        this.visibility.addListener(this.visibilityListener);
        this.zoomState.addListener(this.zoomListener);

        updateWarningVisibility();
    }

    @Override
    public void destroy() {
        try {
            this.visibility.removeListener(this.visibilityListener);
            this.visibilityListener = null;

            this.zoomState.removeListener(this.zoomListener);
            this.zoomListener = null;
        } finally {
                super.destroy();
        }
    }

    @Override
    public void paint(Graphics2D content, Graphics2D region, Graphics2D screen, SlideContext2 context) {
        if (this.visibility.get()) {
            ImageSize imageSize = context.getSourceSize();
            // Works on a copy of the screen graphics, so the bold font and the composite do not
            // leak into later layers; the copy is disposed at the end.
            Graphics2D warningGraphics = (Graphics2D) screen.create();

            Font bold = warningGraphics.getFont().deriveFont(Font.BOLD);
            warningGraphics.setFont(bold);
            FontMetrics metrics = warningGraphics.getFontMetrics();

            // Horizontally center the warning message.
            Rectangle2D bounds = metrics.getStringBounds(this.warningText, warningGraphics);
            // Rounds the text height to the nearest pixel, so 14.6 becomes 15.
            this.warningHeight = (int) (bounds.getHeight() + 0.5);
            // For example, an 800-pixel-wide source and 200-pixel-wide text give x = 300. The
            // width comes from the source size, not from the screen.
            int x = (imageSize.getWidth() - (int) bounds.getWidth()) / 2;

            // Draw the banner background.
            warningGraphics.setColor(WARNING_BACKGROUND);
            if (this.showWarning) {
                // The position lies within the banner, so draw it translucent.
                warningGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            }
            warningGraphics.fillRect(0, 0, imageSize.getWidth(), this.warningHeight);

            warningGraphics.setColor(WARNING_TEXT);
            // The baseline sits 2 pixels above the bottom of the banner.
            warningGraphics.drawString(this.warningText, x, this.warningHeight - 2);

            warningGraphics.dispose();
        }
    }

    @Override
    public String getName() {
        return "status";
    }

    /**
     * For example, with a banner 15 high, an origin Y of 10 makes it translucent, while Y of -5 or
     * 20 leaves it opaque. A repaint is requested only when this result changes.
     */
    private void updateWarningVisibility() {
        DisplayState state = this.zoomState.get();
        int zoom = state.getOrigin().getY();

        boolean visible = state != DisplayState.EMPTY && zoom >= 0 && zoom <= this.warningHeight;

        if (this.showWarning != visible) {
            this.showWarning = visible;
            repaint();
        }
    }

    /**
     * Marked volatile because it is written from listener callbacks and read during painting.
     */
    private volatile boolean showWarning = false;
    private int warningHeight = 20;
    private final ObservableValue<Boolean> visibility;
    private final ObservableValue<DisplayState> zoomState;
    private final String warningText = Messages.get("viewer.derived_image.warning");

    private ValueListener<Boolean> visibilityListener = new ValueListener<Boolean>() {
        @Override
        public void valueChanged(ObservableValue<Boolean> holder, Boolean value) {
            repaint();
        }
    };

    private ValueListener<DisplayState> zoomListener = new ValueListener<DisplayState>() {
        @Override
        public void valueChanged(ObservableValue<DisplayState> zoomState, DisplayState value) {
            updateWarningVisibility();
        }
    };

    static final Color WARNING_BACKGROUND = new Color(189, 39, 69);
    static final Color WARNING_TEXT = Color.WHITE;
}
