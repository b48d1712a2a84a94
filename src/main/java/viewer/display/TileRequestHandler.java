/*
 * Combines a producer of TileResult tiles with an operation that renders TilePosition requests.
 */
package viewer.display;

public interface TileRequestHandler
    extends TileProducer<PaintedImagePosition, TileResult>, ImageOperation<TilePosition, TileResult>
{
}
