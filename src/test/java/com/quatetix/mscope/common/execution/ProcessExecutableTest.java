package com.quatetix.mscope.common.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProcessExecutableTest {

    private static ConversionExecutable<String, Integer> parse(String text, final List<Object> seen) {
        ConversionExecutable<String, Integer> task = new ConversionExecutable<String, Integer>(
                new ResultConverter<String, Integer>() {
                    @Override
                    public Integer convert(String input) {
                        return Integer.valueOf(input);
                    }
                }, text);
        task.addListener(new ExecutableListener() {
            @Override
            public void onStateChanged(ProcessExecutable executable, ProcessExecutable.State state) {
                seen.add(state);
            }
        });
        task.addFailureHandler(new FailureHandler() {
            @Override
            public void handleFailure(ProcessExecutable executable, Exception cause) {
                seen.add(cause.getClass());
            }
        });
        return task;
    }

    @Test
    void resultsGoToSinksAndFailuresToHandlersOnce() {
        List<Object> seen = new ArrayList<Object>();
        ConversionExecutable<String, Integer> ok = parse("42", seen);
        final List<Integer> results = new ArrayList<Integer>();
        ok.addResultSink(new ResultSink<Integer>() {
            @Override
            public void onResult(Integer result) {
                results.add(result);
            }
        });
        ok.run();
        ok.run();
        assertEquals(List.of(42), results);
        assertEquals(List.of(ProcessExecutable.State.RUNNING, ProcessExecutable.State.COMPLETED), seen);
        assertTrue(ok.isDone());

        seen.clear();
        parse("x", seen).run();
        assertEquals(List.of(ProcessExecutable.State.RUNNING, ProcessExecutable.State.EXECUTION_FAILED,
                NumberFormatException.class), seen);

        seen.clear();
        ConversionExecutable<String, Integer> badSink = parse("1", seen);
        badSink.setResultSink(new ResultSink<Integer>() {
            @Override
            public void onResult(Integer result) {
                throw new IllegalStateException("sink");
            }
        });
        badSink.run();
        assertEquals(List.of(ProcessExecutable.State.RUNNING, ProcessExecutable.State.PROCESS_FAILED,
                IllegalStateException.class), seen);
    }

    @Test
    void cancelledExecutionDoesNotRun() {
        List<Object> seen = new ArrayList<Object>();
        ConversionExecutable<String, Integer> task = parse("x", seen);
        task.cancel();
        task.run();
        assertEquals(List.of(ProcessExecutable.State.CANCELLED), seen);
        assertTrue(task.isDone());
        assertSame(ExecutionFactory.emptyAction(), ExecutionFactory.emptyAction());
    }
}
