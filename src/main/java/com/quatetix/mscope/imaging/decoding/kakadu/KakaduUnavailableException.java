package com.quatetix.mscope.imaging.decoding.kakadu;

// SHELL
public class KakaduUnavailableException extends Exception {
  public KakaduUnavailableException(){}
  public KakaduUnavailableException(String m){super(m);}
  public KakaduUnavailableException(Throwable t){super(t);}
  public KakaduUnavailableException(String m, Throwable t){super(m,t);}
}
