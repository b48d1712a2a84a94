package viewer.display;

/**
 * The stream of images that an image source produces: the style of the current image, whether more is
 * being loaded, and listeners for products and updates.
 */
public interface ImageStream<T>
{
    /** The render style (position) of the current image. */
    T getRenderStyle();

    /** Whether images are still being loaded. */
    boolean isLoading();

    void addProductListener(ProductListener listener);

    void removeProductListener(ProductListener listener);

    /** Hands the produced images to the listener. */
    void addImageListener(ProductEvent.ImageListener listener);

    void addListener(ProductUpdateListener listener);

    void removeListener(ProductUpdateListener listener);

    /** Calls the callback when a production of the stream has finished. */
    void addProductionCallback(ProductionCallback callback);

    /** Told when a production of the stream has finished. */
    interface ProductionCallback
    {
        void productionFinished();
    }
}
