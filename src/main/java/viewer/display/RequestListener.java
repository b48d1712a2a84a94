package viewer.display;

import com.quatetix.mscope.emapiclient.jpip.bin.DataBin;

/**
 * Follows the requests of a JPIP session: their start, the data bins of the answer, the status, the end or the
 * cancellation.
 */
public interface RequestListener {

    void onStart(Request request);

    /**
     * @param bin     a data bin of the answer
     * @param request the request answered
     */
    void onBin(DataBin bin, Request request);

    /**
     * @param statusCode the HTTP status of the answer
     * @param reason     its reason phrase
     */
    void onStatus(int statusCode, String reason, Request request);

    void onFinish(Request request);

    void onCancel(Request request);
}
