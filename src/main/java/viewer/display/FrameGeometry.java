/*
 * Describes a frame by its origin, its pixel size and a per-pixel scale. Two frames are compared
 * by converting one frame's pixel size into the other frame's scale. Origin and scale come from
 * the first two entries of the given arrays, and width and height come from the rectangle.
 */
package viewer.display;

import java.awt.Rectangle;

import org.apache.log4j.Logger;

public class FrameGeometry {
    private static final Logger logger = Logger.getLogger(FrameGeometry.class);

    private int width;
    private int height;
    private double originX;
    private double originY;
    private double scaleX;
    private double scaleY;

    protected FrameGeometry(final double[] origin, final double[] scale, final Rectangle dimension){
        originX = origin[0];
        originY = origin[1];
        scaleX = scale[0];
        scaleY = scale[1];
        width = dimension.width;
        height = dimension.height;
    }

    /**
     * Converts this width into pixels at the destination's scale, truncating the result. For
     * example, 1000 px at 0.5 per pixel is 500 units, which at 0.25 per pixel gives 2000.
     */
    public int convertWidth(final FrameGeometry destGeometry){
        final double mmWidth = width * scaleX;
        return (int)(mmWidth / destGeometry.scaleX);
    }

    public int convertHeight(final FrameGeometry destGeometry){
        final double mmHeight = height * scaleY;
        return (int)(mmHeight / destGeometry.scaleY);
    }

    /**
     * This frame is covered when both origins differ by less than 20 on each axis. The other
     * frame's size, converted into this frame's scale, must also be within 50 pixels of this
     * frame's width and height.
     */
    public boolean isCoveredBy(final FrameGeometry frame){
        final boolean matchingOrigin = Math.abs(originX - frame.originX) < 20 && Math.abs(originY - frame.originY) < 20;
        final boolean matchingDimension = Math.abs(width - frame.convertWidth(this)) < 50 &&
                Math.abs(height - frame.convertHeight(this)) < 50 ;

        logger.debug("Coverage check - delta dimensions " + Math.abs(width - frame.convertWidth(this)) +
                ", " + Math.abs(height - frame.convertHeight(this)) +
                "; delta origin " + Math.abs(originX - frame.originX) + ", " + Math.abs(originY - frame.originY)
        );
        
        return matchingOrigin && matchingDimension;
    }

    @Override
    public String toString() {
        return "Origin (" + originX + " / " + originY + "), Dimensions " + width + "x" + height +
                ", Scaling " + scaleX + " / " + scaleY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    /**
     * Mean of the two scales, e.g. 0.5 and 0.7 give 0.6.
     */
    public double getAverageScale(){
        return (scaleX + scaleY) / 2.0;
    }

    public double getScaledWidth(){
        return width * scaleX;
    }

    public double getScaledHeight(){
        return height * scaleY;
    }
}
