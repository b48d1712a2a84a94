/*
 * Composes by handing the pixel samples of the area shared by all three rasters to a subclass.
 */
package viewer.display;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

abstract class RgbCompositeContext implements CompositeContext {

	public final void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
		// The bounds are the intersection of the three rasters. For example, src at 0,0 sized
		// 100x50, dstIn at 10,0 sized 100x100 and dstOut at 0,0 sized 200x200 give x from 10 to
		// 100 and y from 0 to 50.
		int xFrom = Math.max(src.getMinX(),
				Math.max(dstIn.getMinX(), dstOut.getMinX()));
		int yFrom = Math.max(src.getMinY(),
				Math.max(dstIn.getMinY(), dstOut.getMinY()));
		int xTo = Math.min(src.getMinX() + src.getWidth(), Math.min(dstIn
				.getMinX() + dstIn.getWidth(), dstOut.getMinX() + dstOut.getWidth()));
		int yTo = Math.min(src.getMinY() + src.getHeight(), Math.min(dstIn
				.getMinY() + dstIn.getHeight(), dstOut.getMinY() + dstOut.getHeight()));

		int[] rgbaSrc = src.getPixels(xFrom, yFrom, xTo - xFrom, yTo - yFrom, (int[]) null);
		int[] rgbaDst = dstIn.getPixels(xFrom, yFrom, xTo - xFrom, yTo - yFrom, (int[]) null);

		// Samples are interleaved per pixel, band by band. composePixels writes its result into
		// the destination array, which then replaces that area of dstOut.
		composePixels(rgbaSrc, src.getNumBands(), rgbaDst, dstIn.getNumBands());
		dstOut.setPixels(xFrom, yFrom, xTo - xFrom, yTo - yFrom, rgbaDst);
	}

	protected abstract void composePixels(int[] rgbaSrc, int bandsSrc,
			int[] rgbaDst, int bandsDst);

	@Override
	public void dispose() {
	}
}
