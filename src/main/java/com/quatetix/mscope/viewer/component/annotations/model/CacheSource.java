package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.Cache;
import viewer.display.ModelPredicate;

import com.quatetix.mscope.common.Destroyable;

/**
 * A cache of models by key (the annotations of each media) that also tells whether one of the models it holds
 * meets a condition (for instance, has unsaved changes).
 *
 * @param <K> the type of the keys
 * @param <M> the type of the models given back
 * @param <S> the type of the models taken
 */
public interface CacheSource<K, M, S extends M> extends Cache<K, M>, Destroyable {

    @Override
    S get(K key);

    /**
     * @return whether the predicate accepts one of the models held
     */
    boolean matches(ModelPredicate<M> predicate);
}
