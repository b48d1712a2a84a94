package com.quatetix.mscope.commonviewer.common.actionng;

import viewer.display.ChangeListener3;

/**
 * An action performed with a value (a location, a size, a media item ...).
 *
 * @param <T> the type of the action value
 */
public interface ActionGroup<T> extends ActionState {

    /** The action that is never enabled, so performing it does nothing. */
    @SuppressWarnings("rawtypes")
    ActionGroup EMPTY = new ActionGroup() {
        @Override
        public void perform(Object value, String source) {
            // never enabled: there is nothing to perform
        }

        @Override
        public boolean isEnabled(String source) {
            return false;
        }

        @Override
        public void addListener(ChangeListener3<ActionState> listener) {
            // the state never changes, so there is nothing to tell
        }

        @Override
        public void removeListener(ChangeListener3<ActionState> listener) {
            // no listener is kept
        }
    };

    /**
     * Performs the action with a value if it is enabled for the source; a failure is logged, not thrown.
     *
     * @param value  the value the action is performed with
     * @param source who performs the action
     */
    void perform(T value, String source);
}
