/*
 * Hook that receives each executable with its source key before it runs, so result and failure
 * handlers can be attached.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.ProcessExecutable;

public interface ExecutableSubmitter<T, S> {

    /**
     * Attaches nothing to the executables it receives.
     */
    ExecutableSubmitter NOOP = new ExecutableSubmitter() {
        @Override
        public void submit(Object source,
                ProcessExecutable callback) {
        }
    };

    void submit(T source, ProcessExecutable<? extends ImageResult<S>> callback);

}
