package com.quatetix.mscope.viewer.common.imaging.display;

import core.ParameterKeys;
import core.ParameterModel;
import core.ParameterSet;
import core.RenderStyle;
import core.SimpleParameterSet;

public enum ImageDisplayParameter {

  /**
   * Combined position of the displayed image.
   */
  DISPLAYED_IMAGE_POSITION;

  public static final ParameterModel.Key<RenderStyle, ImageDisplayParameter> imagePositionParameter =
      new ParameterKeys.SimpleKey<>(DISPLAYED_IMAGE_POSITION, RenderStyle.EMPTY);

  public static final ParameterSet<ImageDisplayParameter> parameterRegistry =
      new SimpleParameterSet<>(imagePositionParameter);
}
