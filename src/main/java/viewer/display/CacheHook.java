package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * Marks a cache whose entries reserve resources (memory for tiles, open files) that are given back only when the
 * cache is destroyed.
 */
public interface CacheHook extends Destroyable {
}
