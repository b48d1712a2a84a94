/*
 * A slide context that is also told when slides open, close, transition, or are replaced or
 * swapped.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;

public interface SlideEventListener extends SlideContext {

    void onSlideOpened(SlideViewModel slide);
    
    void onSlideTransition(SlideViewModel old, SlideViewModel newSlides);
    
    void onSlideClosed(SlideViewModel slide);
    
    void onSlideReplaced(SlideViewModel old, SlideViewModel newSlide);
    
    void onSlideSwapped(SlideViewModel old, SlideViewModel newSlide);
}
