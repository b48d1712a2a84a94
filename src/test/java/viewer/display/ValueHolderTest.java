package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ValueHolderTest {

    private static <T> ValueListener<T> recorder(final List<T> seen) {
        return new ValueListener<T>() {
            @Override
            public void valueChanged(ObservableValue<T> source, T newValue) {
                seen.add(newValue);
            }
        };
    }

    @Test
    void listenersAreToldOfEachDifferentValueOnly() {
        ValueHolder<String> holder = new ValueHolder<String>("a");
        List<String> seen = new ArrayList<String>();
        ValueListener<String> listener = recorder(seen);
        holder.addListener(listener);

        holder.set("a");
        holder.set(new String("b"));
        holder.set("b");
        holder.set(null);
        holder.set(null);
        holder.removeListener(listener);
        holder.set("c");

        assertEquals(java.util.Arrays.asList("b", null), seen);
        assertEquals("c", holder.get());
    }

    @Test
    void boundHolderFollowsItsSourceUntilUnbound() {
        MutableValue<Integer> source = new MutableValue<Integer>(1);
        ValueHolder<Integer> follower = new ValueHolder<Integer>(0);
        List<Integer> seen = new ArrayList<Integer>();
        follower.addListener(recorder(seen));

        follower.bindTo(source);
        source.setValue(2);
        follower.unbind();
        source.setValue(3);

        assertEquals(java.util.Arrays.asList(1, 2), seen);
        assertEquals(Integer.valueOf(2), follower.getValue());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void modelsAndAdaptersDeliverTheCurrentValue() {
        final int[] state = {0};
        BaseModel model = new BaseModel() {
            @Override
            public Object getValue() {
                return state[0];
            }

            void bump() {
                state[0]++;
                notifyChanged();
            }
        };
        final List<Object> seen = new ArrayList<Object>();
        model.addListener(new ValueListenerAdapter() {
            @Override
            protected void handleValueChanged(ObservableValue source, Object newValue) {
                seen.add(newValue);
            }
        });
        state[0] = 5;
        model.notifyChanged();
        model.destroy();
        model.notifyChanged();

        assertEquals(java.util.Arrays.asList((Object) 5), seen);
    }

    @Test
    void binderHandsOnTheFirstReadyValueOnce() {
        MutableValue<String> source = new MutableValue<String>("");
        final List<String> delivered = new ArrayList<String>();
        ObservableBinder.bind(source, new com.quatetix.mscope.common.ItemFilter<String>() {
            @Override
            public boolean test(String value) {
                return !value.isEmpty();
            }
        }, new com.quatetix.mscope.common.ValueHolder<String>() {
            @Override
            public void set(String value) {
                delivered.add(value);
            }
        });
        source.setValue("first");
        source.setValue("second");
        source.reset();

        assertEquals(java.util.Arrays.asList("first"), delivered);
        assertEquals("", source.getValue());
    }
}
