/*
 * Builds the executable that downloads one resolved source and decodes it into an image, then
 * wires it up and starts it. The three entry points choose between exhaustive and incremental
 * parsing and decide whether a response cache is used. Each one ends in runSubmission, which lets
 * the submitter attach sinks under the source's key and then hands the executable to the work
 * executor. The callback executor goes into the executable itself.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadParser;
import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser;

public class DownloadSubmitter {


    public static <T, S> void submitExhaustive(Source<T> source,
            ExecutableSubmitter<T, S> submitter,
            ExhaustiveDownloadParser<T, RawResponse<S>> parser, 
            ActionExecutor executor,
            ActionExecutor callbackExecutor) 
    {
        // Uncached variant: the executable is built without a result cache.
        ProcessExecutable<DecodedImage<S>> executable = new ExhaustiveSourceExecutable<T, S>(source, parser, callbackExecutor);
        runSubmission(source, submitter, executable, executor);
    }

    public static <T, S> void submitExhaustiveCached(Source<T> source,
            ExecutableSubmitter<T, S> submitter,
            ExhaustiveDownloadParser<T, RawResponse<S>> parser,
            ResultCache<Source<T>, RawResponse<S>> cache,
            ActionExecutor executor, 
            ActionExecutor callbackExecutor) 
    {
        ProcessExecutable<DecodedImage<S>> executable = new ExhaustiveSourceExecutable<T, S>(source, parser, callbackExecutor, cache);
        runSubmission(source, submitter, executable, executor);
    }

    public static <T, S> void submitIncremental(Source<T> source,
            ExecutableSubmitter<T, S> submitter,
            IncrementalStreamParser<T, RawResponse<S>> parser,
            ResultCache<Source<T>, RawResponse<S>> cache, 
            ActionExecutor executor,
            ActionExecutor callbackExecutor) 
    {
        ProcessExecutable<DecodedImage<S>> executable = new IncrementalSourceExecutable<T, S>(source, parser, callbackExecutor, cache);
        runSubmission(source, submitter, executable, executor);
    }

    private static <T, S> void runSubmission(Source<T> source,
            ExecutableSubmitter<T, S> submitter,
            ProcessExecutable<DecodedImage<S>> executable, 
            ActionExecutor executor) 
    {
        // Registration comes first, so the result sinks and failure handlers are in place before
        // the executor can start the executable.
        submitter.submit(source.getKey(), executable);
        executor.execute(executable);
    }

}
