package com.quatetix.mscope.emapiclient.jpip;

/**
 * Receives the JPIP requests whose data arrived, to decode and render them.
 */
public interface RenderConsumer {

    /**
     * @param request the request whose data arrived
     * @param wait    whether all data of the request arrived, so the rendering is the final one
     */
    void render(JpipRequest request, boolean wait);
}
