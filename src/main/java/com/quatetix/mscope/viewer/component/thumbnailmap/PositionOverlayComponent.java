/*
 * Shows a short text label describing the current painted image position over a translucent
 * background. The constructor sets up the label on the event dispatch thread and subscribes a
 * listener to the position observable. Each change rebuilds the text from three parts: the zoom
 * name, the zoom scale when the level is bounded, and the media mode when it is not NONE. destroy
 * unsubscribes that listener and clears the field holding it.
 */
package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.PaintedImagePosition;
import viewer.display.ImageLayer;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;
import viewer.display.ValueListenerAdapter;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.commonviewer.common.view.ComponentPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class PositionOverlayComponent extends JLabel implements Destroyable {
    
    private final ObservableValue<PaintedImagePosition> imagePositionProvider;

    public PositionOverlayComponent(ObservableValue<PaintedImagePosition> imagePositionProvider) {
        this.imagePositionProvider = imagePositionProvider;
        
        this.initView();

        // The observer is an instance field initializer, so it is already set here; field
        // initializers run before the constructor body.
        imagePositionProvider.addListener(imagePositionObserver);
    }
    
    @Override
    public void destroy() {
        imagePositionProvider.removeListener(imagePositionObserver);

        imagePositionObserver = null;
    }
    
    private void initView() {
        if ( !SwingUtilities.isEventDispatchThread() ) {
            SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run() {
                    initView();
                }
                
            });
            return;
        }
    
        setBackground(Color.WHITE);
        // Because the label is not opaque, Swing does not fill its background, and paintComponent
        // paints a translucent one instead.
        setOpaque(false);
    }
    
    @Override
    public void setFont(Font font) {
        // Every font set on the label is shrunk by two points; for example, a 12-point font
        // becomes 10-point. Setting the label's own getFont() back on it would therefore shrink it
        // again.
        super.setFont(font.deriveFont(font.getSize() + -2f));
    }
    
    @Override
    protected void paintComponent(Graphics graphics) {
        // The background is painted before the label text so the text appears on top of it.
        ComponentPainter.paintBackground(0.7f, getSize(), (Graphics2D) graphics);
        
        super.paintComponent(graphics);
    }
    
    private ValueListener<PaintedImagePosition> imagePositionObserver =
            new ValueListenerAdapter() {

        protected void showPosition(ObservableValue<PaintedImagePosition> observable, PaintedImagePosition position) {
            // EMPTY is compared by identity, and an empty position clears the text.
            if ( position != PaintedImagePosition.EMPTY ) {
                ImageLayer viewport = position.getLayout();
                StringBuilder b=  new StringBuilder();
                b.append(viewport.getZoom().getName());
                if ( viewport.getLevel().isBounded() ) {
                    b.append(' ')
                    .append(viewport.getZoom().getScale());
                }
                if ( position.getMode() != MediaSource.NONE ) {
                    b.append(' ')
                    .append(position.getMode().getName());
                }
                setText(b.toString());
            } else {
                setText(null);
            }
        }

        @Override
        protected void handleValueChanged(ObservableValue observable, Object value) {
            // The adapter delivers an untyped value, so it is cast to PaintedImagePosition here.
            showPosition(observable, (PaintedImagePosition) value);
        }
        
    };
    
}
