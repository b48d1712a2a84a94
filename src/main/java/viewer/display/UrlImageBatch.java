/*
 * Image request queue over URLs: each URL serves as its own key and source, and the decoded image
 * is stored into the given holder.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;

import java.awt.image.BufferedImage;
import java.net.URL;

public class UrlImageBatch 
    extends ExhaustiveImageBatch<URL> implements ImageRequestQueue
{

    public UrlImageBatch(FailureHandler failureHandler, ActionExecutor executor,
            ActionExecutor callbackExecutor) 
    {
        super(new UrlSourceResolver(), failureHandler, executor, callbackExecutor);
    }


    @Override
    public void submit(URL url, final ProductHolder<BufferedImage> holder)
    {
        // No per-call failure handler is given, so only the handler from the constructor hears of
        // failures. The holder receives a null image when the body was empty.
        submit(url, new ResultCallback<URL>()
        {
            @Override
            public void onImage(BufferedImage image, URL key)
            {
                holder.set(image);
            }
        });
    }
}
