package viewer.display;

public interface TileRequestHandler
    extends TileProducer<RenderStyle, TileResult>, ImageOperation<TilePosition, TileResult>
{
}
