package com.quatetix.mscope.commonviewer.common.basic;

import viewer.display.ChangeListener3;
import viewer.display.ListenerSource;

/**
 * A rule that sets the first view of a newly shown image (show the deepest level, go to the annotations given
 * at start ...). The display tries its policies in order when an image or the canvas size changes: the first
 * applicable, loaded and matching policy is applied. Listeners are told when the policy became ready.
 */
public interface InitialViewPolicy extends ListenerSource<ChangeListener3<InitialViewPolicy>> {

    /** How long a policy stays registered once it was applied. */
    enum Lifespan {
        /** Dropped after it was applied once. */
        USE_ONCE,
        /** Applied to every image. */
        USE_FOREVER,
        /** Never registered. */
        USE_NEVER
    }

    /** No policy; never applicable. */
    InitialViewPolicy NONE = new InitialViewPolicy() {
        @Override
        public boolean isApplicable() {
            return false;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean matches() {
            return false;
        }

        @Override
        public void apply() {
            // sets no view: the display never applies the NONE policy
        }

        @Override
        public void reset() {
            // holds nothing to release
        }

        @Override
        public Lifespan getLifespan() {
            return Lifespan.USE_NEVER;
        }

        @Override
        public String getName() {
            return "none";
        }

        @Override
        public void addListener(ChangeListener3<InitialViewPolicy> listener) {
            // never changes: listeners are not kept
        }

        @Override
        public void removeListener(ChangeListener3<InitialViewPolicy> listener) {
            // never changes: listeners are not kept
        }
    };

    /**
     * @return whether the policy has something to show for the current image
     */
    boolean isApplicable();

    /**
     * @return whether what the policy needs is loaded, so it can be applied now
     */
    boolean isActive();

    /**
     * @return whether the policy applies to the image now shown
     */
    boolean matches();

    /**
     * Sets the view.
     */
    void apply();

    /**
     * Releases the policy after a single use.
     */
    void reset();

    Lifespan getLifespan();

    /**
     * @return the name of the feature that contributes the policy
     */
    String getName();
}
