/*
 * Incremental download task that decodes each parsed raw response into a DecodedImage with a new
 * ImageDecoder; the executor passed in is DownloadSubmitter's callback executor.
 */
package viewer.display;

import com.quatetix.mscope.imaging.download.incremental.IncrementalDownloadTask;
import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser;

class IncrementalSourceExecutable<T, S> 
        extends IncrementalDownloadTask<T, RawResponse<S>, DecodedImage<S>> 
{

    public IncrementalSourceExecutable(Source<T> source,
            IncrementalStreamParser<T, RawResponse<S>> parser,
			ActionExecutor executor,
            ResultCache<Source<T>, RawResponse<S>> cache) 
    {
        super(source, new ImageDecoder<S>(), parser, executor, cache);
    }

}
