package com.quatetix.mscope.emapiclient.jpip;

/**
 * The JPIP session of one target (media): shared by the producers of that media, it ends when the last
 * of them releases it through the {@link SessionRegistry}.
 */
public class JpipSession implements JpipClient, JpipSource {

    private volatile boolean finished = false;

    JpipSession() {
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    void finish() {
        finished = true;
    }
}
