package viewer.display;

import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.common.execution.StreamingTask;

/**
 * A download whose response comes in parts (for example the tiles of a multi-tile response): each part is decoded
 * and handed to the result sinks, through the callback executor, as soon as it has arrived. Parts that the cache
 * no longer wants are skipped; the download is cancelled when the request itself is no longer wanted.
 *
 * @param <K> the type of the key (the request)
 * @param <IR> the type of the parts of the response
 * @param <R> the type of a decoded part
 */
public class BaseIncrementalTask<K, IR, R> extends ProcessExecutable<R> {

    private final K key;
    private final StreamingTask<K, IR> streamer;
    private final ResultConverter<IR, R> decoder;
    private final ResultCache<K, IR> cache;
    private final ActionExecutor executor;

    public BaseIncrementalTask(K key, StreamingTask<K, IR> streamer, ResultConverter<IR, R> decoder,
            ResultCache<K, IR> cache, ActionExecutor executor) {
        this.key = key;
        this.streamer = streamer;
        this.decoder = decoder;
        this.cache = cache;
        this.executor = executor;
    }

    /**
     * Streams the response, handing on each decoded part.
     *
     * @return null: the parts have been handed on already
     */
    @Override
    protected R execute() throws Exception {
        if (cache != null && cache.priorityOf(key) == Executable.Priority.OBSOLETE) {
            cancel();
            return null;
        }
        final Exception[] decodeFailure = new Exception[1];
        streamer.stream(key, new ResultSink<IR>() {
            @Override
            public void onResult(IR part) {
                if (decodeFailure[0] != null
                        || (cache != null && cache.priorityOfResponse(part) == Executable.Priority.OBSOLETE)) {
                    return;
                }
                try {
                    deliver(decoder.convert(part));
                } catch (Exception e) {
                    decodeFailure[0] = e;
                }
            }
        });
        if (decodeFailure[0] != null) {
            throw decodeFailure[0];
        }
        return null;
    }

    /**
     * Hands a decoded part on through the callback executor; the null that ends the execution is not handed on.
     */
    @Override
    protected void deliver(final R result) {
        if (result == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseIncrementalTask.super.deliver(result);
            }
        });
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + key + "]";
    }
}
