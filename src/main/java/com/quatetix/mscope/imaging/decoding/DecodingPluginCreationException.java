package com.quatetix.mscope.imaging.decoding;

// SHELL
public class DecodingPluginCreationException extends Exception {
  public DecodingPluginCreationException(){}
  public DecodingPluginCreationException(String m){super(m);}
  public DecodingPluginCreationException(Throwable t){super(t);}
  public DecodingPluginCreationException(String m, Throwable t){super(m,t);}
}
