/*
 * Holds one scanned image's size, physical placement and colour, plus its tiles in insertion
 * order. addTile() tracks the highest column and row seen, so the column and row counts grow as
 * tiles arrive. getMicrons() turns physical size over pixel size into microns per pixel.
 */
package viewer.display;

import com.quatetix.mscope.common.util.CollectionUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class LeicaImage implements Iterable<LeicaTile> {

    private final List<LeicaTile> tiles = new LinkedList<LeicaTile>();

    private final int id;

    private final String label;

    private final double magnification;

    private final int width;

    private final int height;

    private final int physX;

    private final int physY;

    private final int physWidth;

    private final int physHeight;

    private final boolean fluorescent;

    private final int rgb;

    /**
     * Starts at -1 so an image with no tiles reports zero columns and zero rows.
     */
    private int maxColumn = -1;

    private int maxRow = -1;


    LeicaImage(int id, String label, double magnification, int width, int height, int physX, int physY, int physWidth, int physHeight, boolean fluorescent, int rgb) {
        this.id = id;
        this.label = label;
        this.magnification = magnification;
        this.width = width;
        this.height = height;
        this.physX = physX;
        this.physY = physY;
        this.physWidth = physWidth;
        this.physHeight = physHeight;
        this.fluorescent = fluorescent;
        this.rgb = rgb;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Counts come from the largest index, not the number of tiles: tiles at columns 0 and 2 alone
     * give a column count of 3.
     */
    public void addTile(LeicaTile tile) {
        maxColumn = Math.max(tile.getColumn(), maxColumn);
        maxRow = Math.max(tile.getRow(), maxRow);
        tiles.add(tile);
    }

    @Override
    public Iterator<LeicaTile> iterator() {
        return tiles.iterator();
    }

    public int getColumnCount() {
        return maxColumn + 1;
    }

    public int getRowCount() {
        return maxRow + 1;
    }

    public int getWidth() {
        return width;
    }

    public int getPhysX() {
        return physX;
    }

    public int getPhysY() {
        return physY;
    }

    public int getPhysWidth() {
        return physWidth;
    }

    public int getPhysHeight() {
        return physHeight;
    }

    public boolean isFluorescent() {
        return fluorescent;
    }

    public int getRgb() {
        return rgb;
    }

    public double getMicrons() {
        // Averages the horizontal and vertical microns per pixel, with physical sizes divided by
        // 1000 first; e.g. physWidth 10,000,000 over width 40,000 gives 0.25, and likewise for
        // height, so the result is 0.25. A zero width or height makes the double division
        // infinite.
        return (((physWidth / 1000.0) / width) + ((physHeight / 1000.0) / height)) / 2;
    }

    @Override
    public String toString() {
        return "LeicaImage{" +
                "height=" + height +
                ", id=" + id +
                ", mag=" + magnification +
                ", width=" + width +
                ", physX=" + physX +
                ", physY=" + physY +
                ", physWidth=" + physWidth +
                ", physHeight=" + physHeight +
                ", layers=[" + CollectionUtils.join(tiles, ", ") + ']' +
                '}';
    }
}
