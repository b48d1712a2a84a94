/*
 * Read access to a group of physical images, either all of them, sorted by a given comparator, or
 * counted.
 */
package viewer.display;

import java.util.Comparator;

public interface ImageCollection {
    Iterable<PhysicalImage3> getImages();

    Iterable<PhysicalImage3> getSortedImages(Comparator<PhysicalImage3> comparator);

    int getImageCount();
}
