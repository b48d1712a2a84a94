/*
 * Describes one VSI stack: its levels, geometry, magnification and microns-per-pixel resolution,
 * and its layers, each loaded as a FullVirtualImage by an index from 0 to getLayerCount() - 1.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.vsi;

import viewer.display.FrameGeometry;

import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;

import java.io.IOException;

public interface VsiStack extends VsiLayer
{
  public int getLevelCount();
  
  public FrameGeometry getMetadata();
  
  /** The stack's magnification. */
  public double getMagnification();

  /** The stack's resolution in microns per pixel. */
  public double getResolution();
  
  public int getLayerCount();
  
  public FullVirtualImage getLayerAt(int layer) throws IOException;
}
