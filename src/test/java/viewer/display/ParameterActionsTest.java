package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParameterActionsTest
{
    enum P { SIZE, NAME }

    static final ParameterKeys.Entry<Double, P> SIZE = new ParameterKeyImpl<>(P.SIZE, 0.0);
    static final ParameterKeys.Entry<String, P> NAME = new ParameterKeyImpl<>(P.NAME, "");

    private final StateValue<P> model = new StateValue<>(new ParameterSetImpl<P>(SIZE, NAME));

    @Test
    void actionsSetConvertAndResetParameters() throws Exception
    {
        new ParameterValueCondition<Double, P>(SIZE, value -> Math.max(value, 0), model)
            .createAction(-3.0, "user").run();
        assertEquals(0.0, model.get(SIZE));
        new ParameterSetter<Double, P>(SIZE, model).createAction(7.0, "user").run();
        assertEquals(7.0, model.get(SIZE));
        new ParameterDefaultAction<String, P>(NAME, "viewer", model).createAction("user").run();
        assertEquals("viewer", model.get(NAME));
        new ParameterCondition<P>(model, SIZE).createAction("user").run();
        assertFalse(model.isSet(SIZE));
    }

    @Test
    void modifiersAndValuesFollowTheirParameter()
    {
        ParameterValueModifier<P> whileSet = new ParameterValueModifier<>(model, NAME);
        ParameterRangeModifier<P> whileDefault = new ParameterRangeModifier<>(model, NAME);
        ParameterValue<P, String> name = new ParameterValue<>(NAME, model);
        List<Object> told = new ArrayList<>();
        whileSet.addListener(told::add);
        name.addListener((source, value) -> told.add(value));
        ActionContext<String> action = new SimpleActionContext<>("reset");

        assertFalse(whileSet.allows(action, "user"));
        assertTrue(whileDefault.allows(action, "user"));
        model.update(editor -> editor.set(SIZE, 2.0));     // another parameter: nobody is told
        assertTrue(told.isEmpty());

        model.update(editor -> editor.set(NAME, "slide"));
        assertTrue(whileSet.allows(action, "user"));
        assertFalse(whileDefault.allows(action, "user"));
        assertEquals(2, told.size());
        assertTrue(told.contains("slide") && told.contains(whileSet));

        whileSet.destroy();
        name.destroy();
        model.update(editor -> editor.set(NAME, "other")); // destroyed: no longer told
        assertEquals(2, told.size());
    }
}
