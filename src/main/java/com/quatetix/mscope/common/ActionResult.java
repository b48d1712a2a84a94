package com.quatetix.mscope.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The result of an action that registered something (a button, a listener, an overlay ...); deactivating it
 * undoes the registration.
 */
public interface ActionResult {

    /** The result of an action that registered nothing: deactivating it has no effect. */
    ActionResult NONE = new ActionResult() {
        @Override
        public void deactivate() {
            // nothing was registered
        }
    };

    /**
     * Undoes the action: removes what it registered.
     */
    void deactivate();

    /**
     * Several results undone together, in the reverse order of their registration.
     */
    class CompositeSubscription implements ActionResult {

        private final List<ActionResult> results;

        public CompositeSubscription(ActionResult... results) {
            this.results = new ArrayList<ActionResult>(Arrays.asList(results));
        }

        @Override
        public void deactivate() {
            List<ActionResult> reversed = new ArrayList<ActionResult>(results);
            Collections.reverse(reversed);
            results.clear();
            for (ActionResult result : reversed) {
                result.deactivate();
            }
        }
    }
}
