package com.quatetix.mscope.imaging.tile;

// SHELL
public class TileIndexException extends Exception {
  public TileIndexException(){}
  public TileIndexException(String m){super(m);}
  public TileIndexException(Throwable t){super(t);}
  public TileIndexException(String m, Throwable t){super(m,t);}
}
