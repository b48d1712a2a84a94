/*
 * Holds a rectangle read from a VSI field as its bounds, with equality and hashing based only on
 * those bounds.
 */
package viewer.display;

import java.awt.Rectangle;

public class RectangleTagValue implements RectangleTag {

    private Rectangle bounds;

    public RectangleTagValue(int originX, int originY, int width, int height){
        // Any non-zero origin is rejected with an unchecked exception, so every stored rectangle
        // starts at (0, 0).
        if(originX != 0 || originY != 0){
            throw new RuntimeException("Only rectangular structures with origin (0, 0) are currently supported");
        }
        bounds = new Rectangle(originX, originY, width, height);
    }

    public Rectangle getBounds(){
        return bounds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RectangleTagValue that = (RectangleTagValue) o;
        // Two values are equal when both bounds are null or Rectangle.equals matches them.
        if (bounds != null ? !bounds.equals(that.bounds) : that.bounds != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return bounds != null ? bounds.hashCode() : 0;
    }
}
