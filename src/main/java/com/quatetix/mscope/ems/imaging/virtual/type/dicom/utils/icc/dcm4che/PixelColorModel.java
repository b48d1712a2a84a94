/*
 * A single-band color model in which each pixel is one integer sample, and all red, green, blue,
 * alpha and RGB lookups are delegated to the channel extractor given to the private constructor.
 * The superclass is told there are three 8-bit channels with no alpha.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.utils.icc.dcm4che;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class PixelColorModel extends ColorModel {
	
	/**
	 * Each of the three color channels is declared as 8 bits, whatever pixelBits is.
	 */
	private static final int [] CHANNEL_BITS = { 8, 8, 8 };

	private ChannelExtractor channels;

	private PixelColorModel(ColorSpace cs, int pixelBits, int transferType, ChannelExtractor channels) {
		super(pixelBits, CHANNEL_BITS, cs, false, false, OPAQUE, transferType);
		this.channels = channels;
	}

	private abstract static class ChannelExtractor {		
		abstract int red(int pixel);
		abstract int green(int pixel);
		abstract int blue(int pixel);
		abstract int alpha(int pixel);
		abstract int rgb(int pixel);	
	}

	@Override
	public boolean isCompatibleRaster(Raster raster) {
		return isCompatibleSampleModel(raster.getSampleModel());
	}

	@Override
	public boolean isCompatibleSampleModel(SampleModel sm) {
		// Only one band is accepted, because all channels of a pixel are decoded from a single
		// sample value.
		return sm.getTransferType() == transferType && sm.getNumBands() == 1;
	}

	@Override
	public int getRed(int pixel) {
		return channels.red(pixel);
	}

	@Override
	public int getGreen(int pixel) {
		return channels.green(pixel);
	}

	@Override
	public int getBlue(int pixel) {
		return channels.blue(pixel);
	}

	@Override
	public int getAlpha(int pixel) {
		return channels.alpha(pixel);
	}

	@Override
	public int getRGB(int pixel) {
		return channels.rgb(pixel);
	}

	@Override
	public WritableRaster createCompatibleWritableRaster(int w, int h) {
		// Rasters use byte storage up to 8 bits per pixel and unsigned short storage above that,
		// always with one band.
		return Raster.createInterleavedRaster(
				pixel_bits <= 8 ? DataBuffer.TYPE_BYTE : DataBuffer.TYPE_USHORT,
				w, h, 1, null);
	}
}
