package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;

import java.net.URL;

public class UrlImageBatch 
    extends ExhaustiveImageBatch<URL> 
{

    public UrlImageBatch(FailureHandler failureHandler, ActionExecutor executor,
            ActionExecutor callbackExecutor) 
    {
        super(new UrlSourceResolver(), failureHandler, executor, callbackExecutor);
    }

}
