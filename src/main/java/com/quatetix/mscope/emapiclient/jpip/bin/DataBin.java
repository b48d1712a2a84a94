package com.quatetix.mscope.emapiclient.jpip.bin;

/**
 * A piece of a JPIP data-bin as the server sends it in a JPP-stream message: its class (for example 6 for the main
 * header of a codestream), the codestream and the id of the bin within its class, and the bytes of the bin from an
 * offset on.
 */
public class DataBin {

    private final int binClass;
    private final long codestreamId;
    private final long binId;
    private final long offset;
    private final byte[] data;
    private final boolean last;

    /**
     * @param last whether the piece ends the bin
     */
    public DataBin(int binClass, long codestreamId, long binId, long offset, byte[] data, boolean last) {
        this.binClass = binClass;
        this.codestreamId = codestreamId;
        this.binId = binId;
        this.offset = offset;
        this.data = data;
        this.last = last;
    }

    public int getBinClass() {
        return binClass;
    }

    public long getCodestreamId() {
        return codestreamId;
    }

    public long getBinId() {
        return binId;
    }

    /**
     * @return the position of the first byte of the piece within the bin
     */
    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isLast() {
        return last;
    }
}
