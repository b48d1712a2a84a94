/*
 * Builds an opaque, non-premultiplied three-component color model in the given color space, with
 * the same bit depth for each component.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.utils.icc.dcm4che;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;

public class ColorModelFactory {

	public static ColorModel createComponentModel(int bits, int type, ColorSpace cs)
	{
		return new ComponentColorModel(cs, new int [] { bits, bits, bits }, 
			false, false, ColorModel.OPAQUE, type);
	}
}
