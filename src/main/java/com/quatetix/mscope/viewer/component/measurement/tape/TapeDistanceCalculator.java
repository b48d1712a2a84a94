/*
 * Turns a newly chosen tape end point, given as a relative location, into a parameter transaction.
 * The transaction stores that end point and the tape length measured from the stored start point.
 * The length is scaled by the size and magnification of the zoom level taken from the painted
 * image's layout.
 */
package com.quatetix.mscope.viewer.component.measurement.tape;

import viewer.display.ParameterBinder;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.PaintedImagePosition;
import viewer.display.SlideZoomLevel;
import viewer.display.StateSource;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.measurement.MediaMeasurementParameter;

/**
 * Binds a RelativeLocation value to the tape parameters of a MediaMeasurementParameter state
 * source.
 */
public class TapeDistanceCalculator extends ParameterBinder<RelativeLocation, MediaMeasurementParameter> {

	/**
	 * Supplies the currently painted image; it is read only when a transaction is applied.
	 */
	private final ValueSource2<PaintedImagePosition> holder;

	public TapeDistanceCalculator(StateSource<MediaMeasurementParameter> source, ValueSource2<PaintedImagePosition> holder){
		super(source);
		this.holder = holder;
	}

	@Override
	protected ParameterTransaction<MediaMeasurementParameter> createTransaction(final RelativeLocation relativeLocation){

		return new ParameterTransaction<MediaMeasurementParameter>(){

			@Override
			public void apply(ParameterEditor<MediaMeasurementParameter> editor){
						// The layout is read at apply time, not when the transaction is created,
						// so the length uses whatever image is painted when the edit runs.
						final SlideZoomLevel image = holder.get().getLayout().getLevel().getFirstLevel();


						final RelativeLocation previous = editor.get(MediaMeasurementParameter.TAPE_START);
						final double scale = image.getMagnification();
						final ImageSize size = image.getSize();
						// Relative deltas become scaled pixels. For example, width 1000, dx 0.1
						// and magnification 2 give 200; height 500, dy 0.2 gives 200; the length
						// is then about 282.8.
						final double width = scale * (size.getWidth() * (relativeLocation.getX() - previous.getX()));
						final double height = scale * (size.getHeight() * (relativeLocation.getY() - previous.getY()));
						final double length = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
						// End point and length are written in the same transaction, so they stay
						// consistent with each other.
						editor.set(MediaMeasurementParameter.TAPE_END, relativeLocation);
						editor.set(MediaMeasurementParameter.TAPE_LENGTH, length);
			}
		};
	}
}
