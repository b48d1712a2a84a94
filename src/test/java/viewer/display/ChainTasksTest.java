package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.execution.ResultConverter;

class ChainTasksTest {

    private static ResultConverter<String, Integer> member(final Integer result) {
        return new ResultConverter<String, Integer>() {
            @Override
            public Integer convert(String input) {
                if (result == null) {
                    return null;
                }
                if (result < 0) {
                    throw new IllegalStateException("member fails");
                }
                return result + input.length();
            }
        };
    }

    @Test
    void firstResultWinsAndReductionSkipsFailuresAndNulls() {
        List<ResultConverter<String, Integer>> chain = Arrays.asList(member(-1), member(null), member(10), member(20));

        assertEquals(Integer.valueOf(12),
            new SingleResultTask<String, Integer, ResultConverter<String, Integer>>(chain, 0).execute("ab"));
        assertEquals(Integer.valueOf(7), new SingleResultTask<String, Integer, ResultConverter<String, Integer>>(
            Arrays.asList(member(null), member(-1)), 7).execute("ab"));

        Reducer<Integer> max = new Reducer<Integer>() {
            @Override
            public Integer reduce(Integer first, Integer second) {
                return Math.max(first, second);
            }
        };
        assertEquals(Integer.valueOf(22),
            new ReducingTask<String, Integer, ResultConverter<String, Integer>>(chain, max, -1).execute("ab"));
        assertEquals(Integer.valueOf(-1), new ReducingTask<String, Integer, ResultConverter<String, Integer>>(
            Arrays.asList(member(null)), max, -1).execute("ab"));
    }
}
