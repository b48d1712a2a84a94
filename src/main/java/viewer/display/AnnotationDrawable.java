package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.Graphics;

/**
 * A definition for drawing an annotation object.
 */
public interface AnnotationDrawable {
    /**
     * Implementations draw one annotation; each renderer gives the two boolean flags its own
     * meaning.
     */
    void draw(final AnnotationModel adapter, final Graphics graphics, final SlideContext2 viewContext, final boolean showGuides, final boolean isPending);
}
