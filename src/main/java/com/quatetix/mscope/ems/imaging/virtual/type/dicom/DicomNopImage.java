package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import viewer.display.FlatImage;

import com.quatetix.mscope.common.media.MScopeException;

import java.io.IOException;

public class DicomNopImage extends FlatImage {
  @Override
  public void open() throws MScopeException, IOException {
    // open always fails, so callers must treat this image as unusable rather than as a real image.
    final String message = "Cannot open Dicom NOP VirtualImage";
    throw new MScopeException(message);
  }

  @Override
  public String getName(boolean verbose) throws MScopeException, IOException {
    return "DICOM NOP (do nothing)";
  }

  @Override
  public byte[] getEncodedData() throws IOException, MScopeException {
    return new byte[0];
  }
}
