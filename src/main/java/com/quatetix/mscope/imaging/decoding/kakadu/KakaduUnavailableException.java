package com.quatetix.mscope.imaging.decoding.kakadu;

/**
 * The Kakadu JPEG 2000 library is not available on this machine; the callers fall back to their other decoders.
 */
public class KakaduUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public KakaduUnavailableException() {
        super("Kakadu libraries are not available on this machine: " + KakaduAvailability.getLastError());
    }
}
