package com.quatetix.mscope.emapiclient.jpip;

import com.quatetix.mscope.emapiclient.jpip.bin.DataBin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The JPIP session of one target (media): shared by the producers of that media, it ends when the last
 * of them releases it through the {@link SessionRegistry}. It keeps the data-bins received for the target, which
 * the decoder reads.
 */
public class JpipSession implements JpipClient, JpipSource {

    private final Map<String, byte[]> bins = new HashMap<String, byte[]>();
    private volatile boolean finished = false;

    JpipSession() {
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    void finish() {
        finished = true;
        synchronized (bins) {
            bins.clear();
        }
    }

    @Override
    public void addBin(DataBin bin) {
        if (finished) {
            return;
        }
        String key = key(bin.getBinClass(), bin.getCodestreamId(), bin.getBinId());
        byte[] piece = bin.getData();
        int offset = (int) bin.getOffset();
        synchronized (bins) {
            byte[] data = bins.get(key);
            if (data == null) {
                data = new byte[0];
            }
            if (data.length < offset + piece.length) {
                data = Arrays.copyOf(data, offset + piece.length);
            }
            System.arraycopy(piece, 0, data, offset, piece.length);
            bins.put(key, data);
        }
    }

    @Override
    public byte[] getBinData(int binClass, long codestreamId, long binId) {
        synchronized (bins) {
            byte[] data = bins.get(key(binClass, codestreamId, binId));
            return data != null ? data.clone() : null;
        }
    }

    private static String key(int binClass, long codestreamId, long binId) {
        return binClass + "/" + codestreamId + "/" + binId;
    }
}
