package com.quatetix.mscope.emapiclient.provider;

import viewer.display.ConstantValue;
import viewer.display.Holder;
import viewer.display.QueueProvider;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The parameters an image producer is made with: where its tasks run, the value its view shares and the
 * switches of its production. Unchanging; the modifiers make changed copies. A parameter set is itself a
 * modifier that puts its values in place of the earlier ones.
 */
public final class ProductionParameters implements ProviderModifier {

    /** Tasks on a queue of the provider's own, a shared value of 0, no switch on. */
    public static final ProductionParameters STANDARD = new ProductionParameters(null,
            new ConstantValue<Long>(0L), EnumSet.noneOf(ImageProducerContext.Flag.class));

    private final QueueProvider queueProvider;
    private final Holder<Long> sharedCounter;
    private final Set<ImageProducerContext.Flag> flags;

    private ProductionParameters(QueueProvider queueProvider, Holder<Long> sharedCounter,
                                 Set<ImageProducerContext.Flag> flags) {
        this.queueProvider = queueProvider;
        this.sharedCounter = sharedCounter;
        this.flags = Collections.unmodifiableSet(flags);
    }

    @Override
    public ProductionParameters modify(ProductionParameters parameters) {
        return this;
    }

    /**
     * @return where the tasks of the producer run, null for a queue of the provider's own
     */
    QueueProvider getQueueProvider() {
        return queueProvider;
    }

    Holder<Long> getSharedCounter() {
        return sharedCounter;
    }

    boolean isEnabled(ImageProducerContext.Flag flag) {
        return flags.contains(flag);
    }

    ProductionParameters withSharedCounter(Holder<Long> counter) {
        return new ProductionParameters(queueProvider, counter, flags);
    }

    /**
     * Has the tasks of the producer run on the queues of a given provider.
     */
    public static final class ExecutorParameter {

        private ExecutorParameter() {
        }

        public static ProviderModifier create(final QueueProvider queues) {
            return new ProviderModifier() {
                @Override
                public ProductionParameters modify(ProductionParameters parameters) {
                    return new ProductionParameters(queues, parameters.sharedCounter, parameters.flags);
                }
            };
        }
    }

    /**
     * Turns a switch of the production on.
     */
    public static final class ValueParameter {

        private ValueParameter() {
        }

        public static ProviderModifier create(final ImageProducerContext.Flag flag) {
            return new ProviderModifier() {
                @Override
                public ProductionParameters modify(ProductionParameters parameters) {
                    Set<ImageProducerContext.Flag> flags = EnumSet.noneOf(ImageProducerContext.Flag.class);
                    flags.addAll(parameters.flags);
                    flags.add(flag);
                    return new ProductionParameters(parameters.queueProvider, parameters.sharedCounter, flags);
                }
            };
        }
    }
}
