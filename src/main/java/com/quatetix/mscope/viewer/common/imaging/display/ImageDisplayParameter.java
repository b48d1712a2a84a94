/*
 * Defines one parameter key for the displayed image position, defaulting to
 * PaintedImagePosition.EMPTY, and a parameter set holding that key.
 */
package com.quatetix.mscope.viewer.common.imaging.display;

import viewer.display.ParameterKeys;
import viewer.display.ParameterModel;
import viewer.display.ParameterSet;
import viewer.display.PaintedImagePosition;
import viewer.display.ParameterSetImpl;

public enum ImageDisplayParameter {

  /**
   * Combined position of the displayed image.
   */
  DISPLAYED_IMAGE_POSITION;

  /**
   * The enum constant serves as the key's identifier.
   */
  public static final ParameterModel.Key<PaintedImagePosition, ImageDisplayParameter> imagePositionParameter =
      new ParameterKeys.SimpleKey<>(DISPLAYED_IMAGE_POSITION, PaintedImagePosition.EMPTY);

  public static final ParameterSet<ImageDisplayParameter> parameterRegistry =
      new ParameterSetImpl<>(imagePositionParameter);
}
