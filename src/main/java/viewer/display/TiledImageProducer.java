/*
 * Produces tiled images for the "jdgs" code by wiring together, in its constructor, a tile handle
 * from the context, a client that fetches tiles into it, a rendering strategy, a painter reading
 * that cache, and an output sink. open asks the client for a tile plan and records it as current
 * state, pushing it to the sink and marking the plan's inner tiles as active. repaint later
 * renders that state on the task queue unless the strategy's last result already covers it.
 * destroy tears these down and shuts the task queue.
 */
package viewer.display;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.emapiclient.ehp.client.EhpClient;
import com.quatetix.mscope.emapiclient.provider.AbstractImageProducer;
import com.quatetix.mscope.emapiclient.provider.ImageProducerContext;
import com.quatetix.mscope.emapiclient.provider.ImageProductionEvent;
import com.quatetix.mscope.emapiclient.provider.ImageProducerFactory;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.net.URL;

public class TiledImageProducer extends AbstractImageProducer implements ProducerView {

    private final DisplayRequest source;

    private final ImageProducerContext context;

    private final TileHandle frameCache;

    private final EhpClient client;

    private final RendererListener strategy;

    private final TileLoader painter;

    private final TaskQueue executor;

    private ImageSink sink;

    private TilePosition currentState;

    /**
     * frameCache must exist before the client, painter and sink that all use it; the sink is
     * created last and receives this producer as its view.
     */
    public TiledImageProducer(URL targetUrl, DisplayRequest source, ImageProducerContext context) {
        this.source = source;
        this.context = context;

        this.executor = context.getTaskQueue();
        this.frameCache = context.createTileHandle(source);
        this.client = createClient(targetUrl, frameCache, getFailureHandler(), context.getSharedCounter(),
            context.getPrimaryExecutor(), context.getSecondaryExecutor(),
            context.isEnabled(ImageProducerContext.Flag.MULTI_THREADED_DOWNLOAD));
        this.strategy = chooseStrategy(context);
        this.painter = createPainter(new CacheTileSource(frameCache), strategy);
        this.sink = createSink(context, frameCache, this);
    }

    @Override
    public void destroy() {
        // Nested finally blocks ensure the tile handle is released even if reset or strategy
        // destroy throws, and super.destroy always runs.
        try {
            try {
                this.client.reset();
                this.strategy.destroy();
            } finally {
                this.context.releaseTileHandle(this.frameCache);
            }

            // The sink is nulled before being destroyed, so getOutput and applyState see no sink
            // afterwards.
            ImageSink currentSink = this.sink;
            this.sink = null;
            if (currentSink != null) {
                currentSink.destroy();
            }
            this.currentState = null;

            this.executor.shutdown();
        } finally {
            super.destroy();
        }
    }

    @Override
    public DisplayRequest getSession() {
        return source;
    }

    @Override
    public void open(RequestedImagePosition position, ImageSelection selection) {
        // Both extents must exceed 1: a 1x500 request is treated as empty, clearing the state and
        // cancelling all strategy work.
        if (position.getExtent().getWidth() > 1 && position.getExtent().getHeight() > 1) {
            boolean continuous = this.context.isEnabled(ImageProducerContext.Flag.CONTINUOUS_PRODUCTION);
            TilePosition plan = this.client.buildPlan(position, selection, continuous);
            // State is applied before the client acts on the plan, so the sink and the active tile
            // set already reflect it.
            applyState(plan);
            this.client.applyPlan(plan);
        } else {
            applyState(TilePosition.EMPTY);
            this.strategy.cancelAll();
        }
    }

    private void applyState(TilePosition state) {
        this.currentState = state;
        ImageSink currentSink = this.sink;
        if (currentSink != null) {
            currentSink.update(state);
        }
        // Only the plan's inner tile set is marked active in the cache.
        this.frameCache.setActiveTiles(state.getInnerTileSet());
    }

    @Override
    public ImageProducer<PaintedImagePosition> getStream() {
        return strategy;
    }

    @Override
    public void repaint(final boolean repaint) {
        // State and painter are captured now; the task runs later on the task queue with this
        // snapshot even if open changes the state meanwhile.
        final TilePosition state = this.currentState;
        final TileLoader loader = this.painter;
        if (loader != null && state != null && state != TilePosition.EMPTY) {
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only MScopeException is turned into a painting-error event; the cast
                        // expects the strategy's last result to be a TileResult.
                        TileResult result = (TileResult) strategy.getLastResult();

                        if (!isSameView(state, result)) {
                            loader.render(state, repaint);
                        }
                    } catch (MScopeException error) {
                        fireEvent(new ImageProductionEvent(
                            ImageProductionEvent.EventType.PAINTING_ERROR,
                            error.getMessage()));
                    }
                }
            });
        }
    }

    @Override
    public ObservableValue<SlideSetSnapshot> getOutput() {
        ImageSink currentSink = this.sink;
        // Falls back to the empty observable once destroy has cleared the sink.
        return currentSink != null ? currentSink : SlideSetObservables.EMPTY;
    }

    @Override
    public void activate() {
        // no-op
    }

    @Override
    public void deactivate() {
        // no-op
    }

    /**
     * Subclasses may override; the default uses the ONE_SHOT_PRODUCTION flag.
     */
    protected RendererListener chooseStrategy(ImageProducerContext context) {
        return createStrategy(context);
    }

    public static RendererListener createStrategy(ImageProducerContext context) {
        if (context.isEnabled(ImageProducerContext.Flag.ONE_SHOT_PRODUCTION)) {
            return new OneShotRenderer();
        } else {
            return new ConcreteTileRenderer();
        }
    }

    protected ImageSink createSink(ImageProducerContext context,
        TileCache<TileIndex, Tile> cache, ProducerView view) {
        if (context.isEnabled(ImageProducerContext.Flag.ONE_SHOT_PRODUCTION)) {
            return new OneShotSink(cache, view);
        } else {
            return new StreamingSink(cache, view);
        }
    }

    /**
     * A result covers a position when the layout is the same instance and the selections are
     * equal, with null treated safely. It must also be either loaded with an inner area containing
     * the position's inner area, or a macro result whose outer area contains it. For example, a
     * loaded result covering 0..1024 satisfies a request for 256..512.
     */
    private static boolean isSameView(TilePosition position, TileResult result) {
        if (position != null && result != null
            && (position.getLayout() == result.getLayout())
            && ObjectUtils.equalsSafe(position.getImageSelection(), result.getImageSelectionValue())) {
            if (result.isLoaded() && result.getInnerArea().contains(position.getInnerArea())) {
                return true;
            } else if (result.isMacro() && result.getOuterArea().contains(position.getInnerArea())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    protected TileLoader createPainter(TileSource tileSource, TileRequestHandler handler) {
        return new TileLoader(tileSource, handler);
    }

    protected EhpClient createClient(URL targetUrl,
        TileCache<TileIndex, Tile> cache, FailureHandler handler,
        Holder<Long> email, ActionExecutor executor,
        ActionExecutor otherExecutor, boolean multiThreaded) {
        return new EhpClient(targetUrl, cache, handler, email, executor, otherExecutor, multiThreaded);
    }

    /**
     * Matches the code "jdgs" in any case; param and bounds are ignored when checking and
     * creating.
     */
    public static final ImageProducerFactory factory = new ImageProducerFactory() {
        @Override
        public boolean supports(String code, String param) {
            return "jdgs".equalsIgnoreCase(code);
        }

        @Override
        public com.quatetix.mscope.emapiclient.provider.ImageProducer create(URL url,
            DisplayRequest source, ImageProducerContext context, Bounds bounds) {
            return new TiledImageProducer(url, source, context);
        }
    };

}
