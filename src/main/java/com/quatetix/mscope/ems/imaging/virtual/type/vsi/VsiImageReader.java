package com.quatetix.mscope.ems.imaging.virtual.type.vsi;

import viewer.display.FrameGeometry;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.IOException;
import java.util.List;

/**
 * Built by VsiReader.read. VSIVirtualImage opens it after loading and closes it when the image
 * closes.
 */
public interface VsiImageReader
{
  public FrameGeometry getMetadata();
  
  public VsiStack getMainStack();
  
  public List<VsiDetailLayer> getStacks();

  public List<VsiLayer> getLayers();
  
  public void open() throws IOException, MScopeException;

  public void close() throws IOException;

  /** The acquisition time of the slide, in seconds since the epoch (tag 14 of the VSI file), or 0 if unknown. */
  public long getAcquisitionTime();

}
