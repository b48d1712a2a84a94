package viewer.display;

import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultConverter;

/**
 * A download executed at once: fetches the whole response for a key, decodes it, and hands the result to the
 * result sinks through the callback executor. The download is cancelled when the cache tells that the request,
 * or the response received, is no longer wanted.
 *
 * @param <K> the type of the key (the request)
 * @param <IR> the type of the response
 * @param <R> the type of the decoded result
 */
public class BaseTask<K, IR, R> extends ProcessExecutable<R> {

    private final K key;
    private final ResultConverter<K, IR> downloader;
    private final ResultConverter<IR, R> decoder;
    private final ActionExecutor executor;
    private final ResultCache<K, IR> cache;

    public BaseTask(K key, ResultConverter<K, IR> downloader, ResultConverter<IR, R> decoder,
            ActionExecutor executor) {
        this(key, downloader, decoder, executor, null);
    }

    /**
     * @param cache tells whether the request and its response are still wanted; null when they always are
     */
    public BaseTask(K key, ResultConverter<K, IR> downloader, ResultConverter<IR, R> decoder,
            ActionExecutor executor, ResultCache<K, IR> cache) {
        this.key = key;
        this.downloader = downloader;
        this.decoder = decoder;
        this.executor = executor;
        this.cache = cache;
    }

    @Override
    protected R execute() throws Exception {
        if (cache != null && cache.priorityOf(key) == Executable.Priority.OBSOLETE) {
            cancel();
            return null;
        }
        IR response = downloader.convert(key);
        if (cache != null && cache.priorityOfResponse(response) == Executable.Priority.OBSOLETE) {
            cancel();
            return null;
        }
        return decoder.convert(response);
    }

    /**
     * Hands the result on through the callback executor.
     */
    @Override
    protected void deliver(final R result) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BaseTask.super.deliver(result);
            }
        });
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + key + "]";
    }
}
