package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * A slide level that can be destroyed.
 */
public interface ExtendedSlideLevel extends SlideLevel, Destroyable {
}
