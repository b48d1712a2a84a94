/*
 * Declares four keys for the current image's parameters, pairs each with a typed key that fixes
 * the Java type of its value and supplies a fallback value, and gathers all four typed keys into
 * one parameter set that callers can look values up in.
 */
package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.AnnotationLayer;
import viewer.display.DefaultParameter;
import viewer.display.ImageLayout;
import viewer.display.VirtualSlideFactory;
import viewer.display.MediaInfo;
import viewer.display.Parameter;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import java.awt.Color;

public enum CurrentImageParameter {

  MEDIA_REFERENCE, 
  SLIDE_MODEL,
  VIRTUAL_IMAGE_MODEL, 
  IMAGE_COLOUR;

  /**
   * Each typed key ties one enum constant to its value type and is paired with a fallback value
   * given as the constructor's second argument; for the media reference that is the empty layer.
   */
  public static final Parameter.Key<AnnotationLayer, CurrentImageParameter> mediaReference =
      new DefaultParameter.Entry<AnnotationLayer, CurrentImageParameter>(MEDIA_REFERENCE,
          AnnotationLayer.EMPTY);

  public static final Parameter.Key<MediaInfo, CurrentImageParameter> slideModel =
      new DefaultParameter.Entry<MediaInfo, CurrentImageParameter>(SLIDE_MODEL,
          MediaInfo.empty);

  /**
   * The image model is paired with the same default image format that other code in this package
   * treats as meaning that no real slide is shown.
   */
  public static final Parameter.Key<ImageLayout, CurrentImageParameter> virtualImageModel =
      new DefaultParameter.Entry<ImageLayout, CurrentImageParameter>(VIRTUAL_IMAGE_MODEL,
          VirtualSlideFactory.DEFAULT_IMAGE);
  /**
   * Unlike the other keys, the colour is paired with a concrete value, plain gray, rather than an
   * empty sentinel.
   */
  public static final Parameter.Key<Color, CurrentImageParameter> imageColour =
      new DefaultParameter.Entry<Color, CurrentImageParameter>(IMAGE_COLOUR, Color.GRAY);

  /**
   * The full set of parameters.
   */
  public static final ParameterSet<CurrentImageParameter> parameters =
      new ParameterSetImpl<CurrentImageParameter>(
          mediaReference,
          slideModel,
          virtualImageModel, 
          imageColour);

}
