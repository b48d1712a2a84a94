/*
 * Exhaustive download task whose converter is a new ImageDecoder, so each parsed raw response
 * becomes a DecodedImage. The executor parameter receives the callback executor from
 * DownloadSubmitter; the second constructor adds a response cache.
 */
package viewer.display;

import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadParser;
import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadTask;

class ExhaustiveSourceExecutable<T, S> 
        extends ExhaustiveDownloadTask<T, RawResponse<S>, DecodedImage<S>> 
{

    ExhaustiveSourceExecutable(Source<T> source,
            ExhaustiveDownloadParser<T, RawResponse<S>> parser,
			ActionExecutor executor) 
    {
        super(source, new ImageDecoder<S>(), parser, executor);
    }

    ExhaustiveSourceExecutable(Source<T> source,
            ExhaustiveDownloadParser<T, RawResponse<S>> parser, 
            ActionExecutor executor,
            ResultCache<Source<T>, RawResponse<S>> cache) 
    {
        super(source, new ImageDecoder<S>(), parser, executor, cache);
    }

}
