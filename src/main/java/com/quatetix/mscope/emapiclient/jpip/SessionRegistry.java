package com.quatetix.mscope.emapiclient.jpip;

import viewer.display.AnnotationLayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one JPIP session per media while producers use it: the first {@link #acquire} opens the session,
 * the last {@link #release} ends it.
 */
class SessionRegistry {

    private final Map<AnnotationLayer, JpipSession> sessions = new HashMap<AnnotationLayer, JpipSession>();
    private final Map<AnnotationLayer, Integer> users = new HashMap<AnnotationLayer, Integer>();

    synchronized JpipSession acquire(AnnotationLayer target) {
        JpipSession session = sessions.get(target);
        if (session == null) {
            session = new JpipSession();
            sessions.put(target, session);
            users.put(target, 1);
        } else {
            users.put(target, users.get(target) + 1);
        }
        return session;
    }

    synchronized void release(AnnotationLayer target) {
        Integer count = users.get(target);
        if (count == null) {
            return;
        }
        if (count > 1) {
            users.put(target, count - 1);
        } else {
            users.remove(target);
            sessions.remove(target).finish();
        }
    }
}
