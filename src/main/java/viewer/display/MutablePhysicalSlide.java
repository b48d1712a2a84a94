/*
 * Defines a slide that images are added to one by one, and an image whose owning slide and index
 * get assigned.
 */
package viewer.display;

public interface MutablePhysicalSlide extends PhysicalSlideView {

    void addImage(MutablePhysicalImage image);

    MutablePhysicalSlide copy();

    public interface MutablePhysicalImage extends PhysicalImageView {

        public void setSlide(SlideGridReference slide);

        public void setIndex(int index);
    }
}
