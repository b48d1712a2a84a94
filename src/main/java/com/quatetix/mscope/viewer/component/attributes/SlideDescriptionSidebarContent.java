package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The sidebar section that shows the description (notes) of the slide shown in the viewer.
 */
class SlideDescriptionSidebarContent implements SidebarComponent {

    private final ObservableValue<DisplayedSlideDescription> slides;
    private final JTextArea text = new JTextArea(8, 20);
    private final JScrollPane view = new JScrollPane(text);

    private final ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription slide) {
            show(slide);
        }
    };

    /**
     * @param slides the slide shown
     */
    SlideDescriptionSidebarContent(ObservableValue<DisplayedSlideDescription> slides) {
        this.slides = slides;
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        show(slides.getValue());
        slides.addListener(slideListener);
    }

    private void show(final DisplayedSlideDescription slide) {
        final String description = slide.getRenderMode().getDescription();
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                text.setText(description == null ? "" : description);
                text.setCaretPosition(0);
            }
        });
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    @Override
    public void activate() {
        show(slides.getValue());
    }

    @Override
    public void deactivate() {
        text.setText("");
    }

    @Override
    public Component getComponent() {
        return view;
    }

    @Override
    public void destroy() {
        slides.removeListener(slideListener);
    }
}
