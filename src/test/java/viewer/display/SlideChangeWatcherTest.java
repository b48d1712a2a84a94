package viewer.display;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.media.comm.client.service.mediahighlight.MediaHighlightApi;
import com.quatetix.mscope.viewer.component.export.ExportAction;

import org.junit.jupiter.api.Test;

class SlideChangeWatcherTest {

    @Test
    void extractionIsEnabledWithItsOptionItsUrlAndASlideThatAllowsIt() {
        ObservableValue<DisplayedSlideDescription> slide = new ConstantValue<DisplayedSlideDescription>(new Extractable());
        ViewerConfig config = new ViewerConfig(key -> "options".equals(key) ? "enableExports,enableMediaGeneration" : null);
        MediaHighlightApi api = (media, viewArea, roi, rotation) -> { };

        // the extraction button's action, as HighlightExportAction binds it
        assertTrue(new ActionBase<ExportAction>(ExportAction.HIGHLIGHT, name -> Action2.NONE,
                new SlideChangeWatcher(api, slide, config)).isEnabled("user"));
        // without mediaHighlightApiUrl there is no API to extract with
        assertFalse(new ActionBase<ExportAction>(ExportAction.HIGHLIGHT, name -> Action2.NONE,
                new SlideChangeWatcher(null, slide, config)).isEnabled("user"));
    }

    /** A slide whose metadata lists IMAGE_EXTRACTION_CAPABILITY. */
    private static final class Extractable implements DisplayedSlideDescription {
        @Override public MediaSetItem getMediaSet() { return MediaSetItem.EMPTY; }
        @Override public AnnotationLayer getPresentation() { return AnnotationLayer.DEFAULT; }
        @Override public ImageLayout getFormat() { return VirtualSlideFactory.DEFAULT_IMAGE; }
        @Override public MediaState getMediaState() { return MediaState.AVAILABLE; }
        @Override public MediaInfo getRenderMode() {
            return new EmptyMediaInfo() {
                @Override public boolean isImageExtraction() { return true; }
            };
        }
    }
}
