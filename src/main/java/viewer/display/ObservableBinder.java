package viewer.display;

import java.util.concurrent.atomic.AtomicBoolean;

import com.quatetix.mscope.common.ItemFilter;
import com.quatetix.mscope.common.ValueHolder;

/**
 * Waits for a value that is ready (passes a filter) and hands it on once.
 */
public final class ObservableBinder {

    private ObservableBinder() {
    }

    /**
     * Hands the first value of the source that passes the filter to the target, once: the current value if it
     * passes, else the first later one. The source is no longer listened to afterwards.
     */
    public static <T> void bind(final ObservableValue<T> source, final ItemFilter<? super T> filter,
                                final ValueHolder<? super T> target) {
        final AtomicBoolean delivered = new AtomicBoolean(false);
        ValueListener<T> listener = new ValueListener<T>() {
            @Override
            public void valueChanged(ObservableValue<T> changed, T newValue) {
                if (filter.test(newValue) && delivered.compareAndSet(false, true)) {
                    source.removeListener(this);
                    target.set(newValue);
                }
            }
        };
        source.addListener(listener);
        T current = source.getValue();
        if (filter.test(current) && delivered.compareAndSet(false, true)) {
            source.removeListener(listener);
            target.set(current);
        }
    }
}
