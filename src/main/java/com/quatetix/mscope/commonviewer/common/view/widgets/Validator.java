package com.quatetix.mscope.commonviewer.common.view.widgets;

/**
 * A rule that the text of an input field must follow before its value is taken.
 */
public interface Validator {

    /** The field must not be empty or blank. */
    Validator REQUIRED = new Validator() {
        @Override
        public boolean accepts(String text) {
            return text != null && !text.trim().isEmpty();
        }
    };

    /**
     * @return whether the text follows the rule
     */
    boolean accepts(String text);

    /** The text must not be longer than a maximum. */
    final class Length implements Validator {

        private final int maxLength;

        private Length(int maxLength) {
            this.maxLength = maxLength;
        }

        /**
         * @return the rule "at most maxLength characters"
         */
        public static Validator of(int maxLength) {
            return new Length(maxLength);
        }

        @Override
        public boolean accepts(String text) {
            return text == null || text.length() <= maxLength;
        }
    }
}
