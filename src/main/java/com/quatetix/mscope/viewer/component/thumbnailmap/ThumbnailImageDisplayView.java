/*
 * Specializes the scaled image view for the thumbnail map by substituting its own content view,
 * which can draw the image translucently. The constructor passes every argument unchanged to the
 * superclass. The overridden factory supplies the content view, built from the image producer and
 * the opaque state. That content view draws each image at the origin: at 60% opacity when it is
 * not opaque and the platform is not macOS, and fully opaque otherwise.
 */
package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.BooleanState;
import viewer.display.ImageProducer;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.ScaledImageView;

import com.quatetix.mscope.common.OS;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.viewer.common.imaging.display.ImageDisplayContentView;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

class ThumbnailImageDisplayView extends ScaledImageView {

	ThumbnailImageDisplayView(BufferedImage image, ObservableValue<URL> urlProvider, ObservableValue<MediaSource> tilePositionProvider,
			ObservableValue<Double> slideArrow, ObservableValue<Color> displayColorProvider,
			FailureHandler errorLogger, DataProvider restProvider, String[] scopedRenderingHints,
			String[] scopedEnablementHints) {
		super(image, urlProvider, tilePositionProvider, slideArrow, displayColorProvider, errorLogger, restProvider,
				scopedRenderingHints, scopedEnablementHints);
	}
	
	@Override
	protected ImageDisplayContentView createContentView(ImageProducer<PaintedImagePosition> imageProducer,
			BooleanState<PaintedImagePosition> opaqueState) {
		return new ThumbnailImageDisplayContentView(imageProducer, opaqueState);
	}
	
	private static class ThumbnailImageDisplayContentView  extends ImageDisplayContentView {

		private ThumbnailImageDisplayContentView(ImageProducer<PaintedImagePosition> imageProducer,
				BooleanState<PaintedImagePosition> opaqueState) {
			super(imageProducer, opaqueState);
		}

		@Override
	    protected void drawImage(BufferedImage image, Graphics g) {
			// Drawing goes through a copy of the graphics so the composite set here does not reach
			// the caller's graphics; the copy is disposed after drawing.
			Graphics2D g2 = (Graphics2D) g.create();
			if ( !isOpaque() && OS.current() != OS.MACOS) {
				// SRC_OVER with alpha 0.6 blends the image over what lies below; for example, a
				// white pixel over black ends at 60% brightness.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			}
			
			g2.drawImage(image, 0, 0, null);
			g2.dispose();
	    }
	}
}
