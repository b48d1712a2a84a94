/*
 * Result sink that unpacks each image result into the callback's image and key arguments.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.ResultSink;

public class ImageCallbackAdapter<S> implements ResultSink {

    private final ResultCallback<S> callback;

    public ImageCallbackAdapter(ResultCallback<S> callback) {
        this.callback = callback;
    }

    public void deliver(ImageResult<S> handle) {
        // A null result, such as ImageDecoder returns for null input, is dropped without a
        // callback.
        if (handle != null) {
            callback.onImage(handle.getImage(), handle.getKey());
        }
    }

    @Override
    public void onResult(Object input) {
        deliver((ImageResult<S>) input);
    }

}
