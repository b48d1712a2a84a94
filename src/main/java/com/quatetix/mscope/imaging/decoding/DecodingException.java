package com.quatetix.mscope.imaging.decoding;

// SHELL
public class DecodingException extends Exception {
  public DecodingException(){}
  public DecodingException(String m){super(m);}
  public DecodingException(Throwable t){super(t);}
  public DecodingException(String m, Throwable t){super(m,t);}
}
