package viewer.display;

/**
 * Told when a product ({@link ProductEvent}) has a new image; it also serves as the update listener of an image
 * stream.
 */
public interface ProductListener extends ProductUpdateListener {
}
