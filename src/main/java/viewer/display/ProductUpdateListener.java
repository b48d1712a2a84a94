package viewer.display;

/**
 * Told when a source has produced a new image.
 */
public interface ProductUpdateListener {

    /**
     * @param event the product that has a new image
     */
    void onProduct(ProductEvent event);
}
