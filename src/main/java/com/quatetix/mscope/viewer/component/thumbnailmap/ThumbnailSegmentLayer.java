/*
 * Builds tile rectangles from the levels of the slide description and outlines them on the
 * thumbnail's base graphics, coloured by magnification. Each rectangle is expressed as fractions
 * of its level's image size. The constructor subscribes to the description and computes the
 * segments once; each later change recomputes them and then repaints. Where tiles from different
 * levels cover nearly the same rectangle, only the tile from the level with the larger scale is
 * kept. The same segments answer tooltip requests: the first segment containing the hover location
 * yields the slide description and the level name.
 */
package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.PhysicalImage3;
import viewer.display.ImageLayerBase;
import viewer.display.ObservableValue;
import viewer.display.SlideContext2;
import viewer.display.ImageLayout;
import viewer.display.SlideViewport;
import viewer.display.SlideZoomLevel;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Draws possible segments of main image on the thumbnail image. That is, for each of the tiles of each of the
 * available layers paint a rectangle within main image bounds corresponding to each of the tile.
 * 
 */
public class ThumbnailSegmentLayer extends ImageLayerBase implements ValueListener<DisplayedSlideDescription>,
        ImageDisplayListener {

    private static final Color DEFAULT_COLOR = Color.magenta;

    /**
     * Maps rounded magnification to outline colour through exact lookup. A magnification with no
     * entry, such as 25, is drawn in magenta.
     */
    private static final Map<Integer, Color> COLORS = new TreeMap<Integer, Color>();

    static {
        COLORS.put(100, Color.white);

        COLORS.put(50, Color.blue);
        COLORS.put(40, Color.blue.brighter());

        COLORS.put(20, Color.green);
        COLORS.put(10, Color.yellow);
        COLORS.put(5, Color.red);
        COLORS.put(0, DEFAULT_COLOR);
    }

    private final ObservableValue<DisplayedSlideDescription> provider;

    /**
     * Starts empty and is replaced as a whole by updateSegments; an assigned list is not modified
     * afterwards.
     */
    private Collection<Segment> segments = Collections.emptyList();

    public ThumbnailSegmentLayer(ObservableValue<DisplayedSlideDescription> provider) {
        this.provider = provider;

        provider.addListener(this);
        // The provider must already hold a description, since its format is read here.
        updateSegments(provider.getValue().getFormat());
    }

    @Override
    public void destroy() {
        try {
            provider.removeListener(this);
        } finally {
            super.destroy();
        }
    }

    @Override
    public void paint(Graphics2D base, Graphics2D content, Graphics2D overlay, SlideContext2 painter) {

        if (hasSegments()) {
            Graphics g = base.create();
            for (Segment s : segments) {
                // Skips tiles spanning almost the whole image and tiles whose magnification is
                // below 1, such as 0.5.
                if (s.isWholeImage() || s.getPercent() < 1) {
                    continue;
                } else {
                    // Rounding selects the colour; for example, magnification 39.6 rounds to 40
                    // and gets the brighter blue.
                    int percent = (int)Math.round(s.getPercent());
                    g.setColor(COLORS.containsKey(percent) ? COLORS.get(percent) : DEFAULT_COLOR);
                }

                // Combines the segment's fractional bounds with the thumbnail image size; the
                // resulting x, y, width and height are the drawn rectangle.
                MediaScale rel = new MediaScale(s.getBounds(), painter.getImage().getSize());

                g.drawRect(rel.getX(), rel.getY(), rel.getWidth(), rel.getHeight());
            }
            g.dispose();
        }
    }

    @Override
    public Tooltip getTooltip(DisplayState displayState) {
        if (!hasSegments()) {
            return Tooltip.NONE;
        }

        for (final Segment s : this.segments) {
            // The first segment containing the location wins. Unlike paint, this loop does not
            // skip whole-image or low-magnification segments.
            if (s.getBounds().contains(displayState.getLocation())) {
                return new  Tooltip() {
                    @Override
                    public String getText() {
                        String slideName = s.getSlide().getImage().getDescription();
                        String level = s.getLabel();
                        // Without a slide description, the tooltip is just the level name.
                        return !TextUtils.isEmpty(slideName) ? slideName + " " + level : level;
                    }
                };
            }
        }
        return Tooltip.NONE;
    }

    @Override
    public String getName() {
        return "segments";
    }

    private boolean hasSegments() {
        // A single segment counts as none, so a slide with one tile draws nothing and shows no
        // tooltip.
        return segments != null && segments.size() > 1;
    }

    /**
     * Merges layers' tiles occupying same place on main slide or filtered out by zoom, then updates
     * segments.
     *
     * @param format slide representation holding layers of tiles
     */
    private void updateSegments(ImageLayout format) {
        List<Segment> segments = new LinkedList<Segment>();
        for (SlideZoomLevel zl : format.getLevels()) {
            SlideViewport tiles = zl.toViewport();

            ImageSize mainImageSize = zl.getSize();

            // Levels without a viewport contribute no segments.
            if (tiles == null) continue;

            for (PhysicalImage3 s : tiles.getImages()) {
                MediaOrigin from = s.getDimensions();
                ImageSize segmentSize = s.getTileSize();

                //as fractions of main image size
                double x = (double)from.getX() / mainImageSize.getWidth();
                // Width is clipped so the segment ends at the right edge at most. For example, a
                // 512-wide tile at x 0.9 of a 1000-wide image gives min(0.512, 0.1) = 0.1.
                double segW = Math.min(((double)segmentSize.getWidth()) / mainImageSize.getWidth(), 1d - x);
                double y = (double)from.getY() / mainImageSize.getHeight();
                // Height is clipped against the bottom edge in the same way.
                double segH = Math.min(((double)segmentSize.getHeight()) / mainImageSize.getHeight(), 1d - y);

                SegmentBounds bounds = new SegmentBounds(x, y, segW, segH);

                //check if there is segment in that position, which need to be replaced by new one
                List<Segment> toRemove = new ArrayList<Segment>(segments);
                boolean add = true;
                // Iterates a copy because matching segments are removed from the live list inside
                // the loop.
                for (Segment checked : toRemove) {
                    if (checked.getBounds().equals(bounds)) {
                        // A level with a larger scale replaces the match, and checking continues,
                        // so several near matches can be removed. With equal or smaller scale, the
                        // new tile is dropped and checking stops.
                        if (zl.getScale() > checked.getScale()) {
                            segments.remove(checked);
                        } else {
                            add = false;
                            break;
                        }
                    }
                }
                if (add) {
                    // Magnification is stored as the percent used for colour; scale is kept for
                    // later replacement checks.
                    segments.add(new Segment(s.getTile(), bounds, zl.getMagnification(), zl.getScale(),
                            zl.getName()));
                }

            }
        }
        // The field is swapped only once the new list is fully built.
        this.segments = segments;
    }

    @Override
    public void valueChanged(ObservableValue<DisplayedSlideDescription> observable, DisplayedSlideDescription description) {
        // Segments are recomputed before repainting so paint sees the new list.
        updateSegments(description.getFormat());
        repaint();
    }

    /**
     * Fixed record of one tile rectangle with its slide, its magnification kept as percent, its
     * level scale and its level name.
     */
    private static class Segment {
        private final PhysicalSlide slide;
        private final SegmentBounds bounds;
        private final double percent;
        private final double scale;
        private final String label;

        private Segment(PhysicalSlide slide, SegmentBounds bounds, double percent, double scale, String label) {
            this.slide = slide;
            this.bounds = bounds;
            this.percent = percent;
            this.scale = scale;
            this.label = label;
        }

        public PhysicalSlide getSlide() {
            return slide;
        }

        public Bounds getBounds() {
            return bounds;
        }

        public double getPercent() {
            return percent;
        }

        public double getScale() {
            return scale;
        }

        public String getLabel() {
            return label;
        }

        boolean isWholeImage() {
            // Counts as the whole image when it lies within 2% of every edge; for example, x 0.01,
            // y 0, right 0.99 and bottom 1.0 qualifies.
            return bounds.getX() <= 2. / 100 && bounds.getY() <= 2. / 100 &&
                    bounds.getRight() >= 1 - 2. / 100 && bounds.getBottom() >= 1 - 2. / 100;
        }
    }

    /**
     * "equals" with tolerance.
     *
     */
    private static class SegmentBounds extends Bounds {
        private SegmentBounds(double x, double y, double width, double height) {
            super(x, y, width, height);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Only another SegmentBounds can match, so a plain Bounds never equals one.
            if (o == null || getClass() != o.getClass()) return false;

            SegmentBounds that = (SegmentBounds)o;
            // Each of x, y, width and height must differ by less than 0.01. For example, x 0.500
            // and 0.509 match, but 0.500 and 0.510 do not.
            return Math.abs(getX() - that.getX()) < 0.01 && Math.abs(getY() - that.getY()) < 0.01
                    && Math.abs(getWidth() - that.getWidth()) < 0.01 && Math.abs(getHeight() - that.getHeight()) < 0.01;
        }
    }

}
