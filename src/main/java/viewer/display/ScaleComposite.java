/*
 * Composite that maps each source sample linearly into the destination as sample times gain plus
 * offset, rounded and clamped to 0..255.
 */
package viewer.display;

import com.quatetix.mscope.common.NumberUtil;

import java.awt.CompositeContext;

public class ScaleComposite extends RgbComposite {

	private final double offset;
	private final double gain;

	public ScaleComposite(int offset, double scale) {
		this.offset = offset;
		// The scale is a power of two: scale 1 gives a gain of 2, and scale -1 gives 0.5.
		this.gain = Math.pow(2.0, scale);
	}

	protected RgbCompositeContext createPixelContext() {
		return new RgbCompositeContext() {

			@Override
			protected void composePixels(int[] rgbaSrc, int bandsSrc,
					int[] rgbaDst, int bandsDst) {
				for (int i = 0; i < rgbaSrc.length / bandsSrc; i++) {
					// only the bands present in both rasters are written
					for (int j = 0; j < Math.min(bandsSrc, bandsDst); j++) {
						// With gain 2 and offset -10, sample 100 becomes 190, and sample 200
						// becomes 390, which is clamped to 255. Bands the source lacks keep the
						// value from dstIn.
						double value = rgbaSrc[i * bandsSrc + j] * gain
								+ offset;
						rgbaDst[i * bandsDst + j] = NumberUtil.clamp(
												(int) Math.round(value), 0, 255);
					}
				}
			}
		};
	}

	@Override
	protected CompositeContext newContext() {
		return createPixelContext();
	}

}
