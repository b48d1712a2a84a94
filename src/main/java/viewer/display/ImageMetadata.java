/*
 * Holds values read from a slide file: horizontal and vertical MPP, which stay 0.0 when unknown,
 * and the encoded macro and label image strings, whose non-null presence is what hasMacroImage and
 * hasLabelImage report.
 */
package viewer.display;

public class ImageMetadata {
	private double mppX = 0.0;
	private double mppY = 0.0;
	private String macroImageData = null;
	private String labelImageData = null;

	public double getMppX() {
		return mppX;
	}

	public void setMppX(double mpp) {
		this.mppX = mpp;
	}

	public double getMppY() {
		return mppY;
	}

	public void setMppY(double mpp) {
		this.mppY = mpp;
	}

	public String getMacroImageData() {
		return macroImageData;
	}

	public void setMacroImageData(String imageData) {
		this.macroImageData = imageData;
	}

	public String getLabelImageData() {
		return labelImageData;
	}

	public void setLabelImageData(String imageData) {
		this.labelImageData = imageData;
	}

	public boolean hasMacroImage() {
		return macroImageData != null;
	}

	public boolean hasLabelImage() {
		return labelImageData != null;
	}
}
