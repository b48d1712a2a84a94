package com.quatetix.mscope.emapiclient.jpip.bin;

/**
 * A JPIP data-bin as the server sends it: its class (for example 6 for the main header of a codestream)
 * and its id within that class.
 */
public class DataBin {

    private final int binClass;
    private final long binId;

    public DataBin(int binClass, long binId) {
        this.binClass = binClass;
        this.binId = binId;
    }

    public int getBinClass() {
        return binClass;
    }

    public long getBinId() {
        return binId;
    }
}
