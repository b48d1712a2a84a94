/*
 * Callback that receives one long value per event; NOOP ignores every call.
 */
package viewer.display;

interface ProgressListener {

    ProgressListener NOOP = new ProgressListener() {

        @Override
        public void onBytes(long count) {
        }
    };

    void onBytes(long count);

}
