/*
 * Supplies hover tooltips for annotations by scanning the model collection in iteration order and
 * returning an HTML tooltip for the first annotation visible on the page whose area contains the
 * hover location.
 */
package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.Page;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.GroupShape;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;

public class AnnotationTooltipProvider implements ImageDisplayListener {

    private final AnnotationModelCollection model;
    /**
     * Page handed to each model's visibility check, so annotations hidden on that page never
     * produce a tooltip.
     */
    private final Page filter;

    public AnnotationTooltipProvider(AnnotationModelCollection model, Page page) {
        this.model = model;
        this.filter = page;
    }

    @Override
    public String getName() {
        return "annotations";
    }

    @Override
    public Tooltip getTooltip(DisplayState state) {
        // The first match wins; a hit on a group shape is passed over, so a later annotation under
        // the same point can still supply the tooltip.
        for (AnnotationModel m : model) {
            if (m.isVisible(filter)) {
                Annotation a = m.getAnnotation();
                if (AnnotationFilter.contains(state.getLocation(), a, state.getSize())) {
                    if (!(a.getShape() instanceof GroupShape)) {
                        String s = a.getDescription();
                        if (!TextUtils.isEmpty(s)) {
                            // Description newlines become line-break tags so multi-line text keeps
                            // its lines inside the HTML tooltip; an empty description gives a
                            // title-only tooltip.
                            return new TextResult("<html><b>" + a.getTitle() + "</b><hr>" + s.replaceAll("\n", "<br/>") + "</html>");
                        } else {
                            return new TextResult("<html><b>" + a.getTitle() + "</b></html>");
                        }
                    }
                }
            }
        }
        // Returned when no visible, non-group annotation contains the location.
        return Tooltip.NONE;
    }

}
