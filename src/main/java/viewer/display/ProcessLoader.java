/*
 * Loads media information for HTTP or HTTPS display requests by wrapping a converter in an
 * executable task and handing it to an executor. The converter is built once in the constructor
 * from the data provider and token. produce attaches the caller's result sink and failure handler
 * plus the loader's own failure handler before submitting the task.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.ConversionExecutable;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.emapiclient.provider.DataProvider;

public class ProcessLoader implements SlideModelProducer
{
	private final ActionExecutor executor;
	private final FailureHandler failureHandler;
	private final ResultConverter<DisplayRequest, MediaInfo> loader;

	public ProcessLoader(ActionExecutor executor, FailureHandler failureHandler, DataProvider dataProvider, String sasToken)
	{
		this.executor = executor;
		this.failureHandler = failureHandler;
		this.loader = createLoader(dataProvider, sasToken);
	}

	@Override
	public boolean supports(DisplayRequest source)
	{
		// The scheme match ignores case; any other protocol, such as file, is reported as
		// unsupported.
		return "http".equalsIgnoreCase(source.getUrl().getProtocol()) || "https".equalsIgnoreCase(source.getUrl().getProtocol());
	}

	@Override
	public void produce(DisplayRequest source, ResultSink<MediaInfo> resultHandler, FailureHandler failureHandler)
	{
		ProcessExecutable task = new ConversionExecutable<>(loader, source);
		task.addResultSink(resultHandler);
		task.addFailureHandler(failureHandler);
		// Both the caller's handler and the loader's own handler are attached to the same task.
		task.addFailureHandler(this.failureHandler);
		this.executor.execute(task);
	}

	/**
	 * Called from the constructor, so an override runs before any subclass fields are assigned.
	 */
	protected ResultConverter<DisplayRequest, MediaInfo> createLoader(DataProvider dataProvider, String sasToken)
	{
		return new MediaInfoConverter(dataProvider, sasToken);
	}
}
