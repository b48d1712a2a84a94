package viewer.display;

import com.quatetix.mscope.emapiclient.jpip.JpipRequest;

/**
 * Sends the requests of a JPIP session to the server.
 */
public interface JpipDispatcher {

    /**
     * Sends the request; the answer is told to the listeners of the session.
     */
    void dispatch(JpipRequest request);
}
