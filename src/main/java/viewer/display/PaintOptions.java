package viewer.display;

/**
 * How an image display paints its image. Only the default way is known.
 */
public enum PaintOptions {

    /** The display's usual painting. */
    DEFAULT
}
