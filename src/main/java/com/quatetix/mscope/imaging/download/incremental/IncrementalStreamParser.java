package com.quatetix.mscope.imaging.download.incremental;

// SHELL
public interface IncrementalStreamParser<T, IR> {
    class ParserException extends Exception { public ParserException(String m){super(m);} public ParserException(String m, Throwable t){super(m,t);} }
    interface PartParser<IR> {}
}
