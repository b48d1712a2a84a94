package com.quatetix.mscope.viewer.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKey;
import viewer.display.ParameterModel;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;
import viewer.display.ParameterStore;

class ComponentLifecycleTest {

    enum P { ON }

    static final ParameterKey<Boolean, P> ON = new DefaultParameterKeys.Entry<Boolean, P>(P.ON, Boolean.FALSE);
    static final ParameterSet<P> ALL = new ParameterSetImpl<P>(ON);

    static class Part extends ChangeNotifier {
    }

    @Test
    void deactivationReleasesManagedResourcesNewestFirstOnlyOnce() {
        final List<String> released = new ArrayList<String>();
        Part part = new Part();
        part.manage(new Destroyable() {
            @Override
            public void destroy() {
                released.add("listener");
            }
        });
        part.manage(new ActionResult() {
            @Override
            public void deactivate() {
                released.add("button");
            }
        });
        ActionResult child = part.manage(new ActionResult() {
            @Override
            public void deactivate() {
                released.add("child");
            }
        });
        // a child that deactivated itself is forgotten, not released twice
        part.untrack(child);

        part.deactivate();
        part.deactivate();

        assertEquals(Arrays.asList("button", "listener"), released);
    }

    @Test
    void specHasModelsForScopesWithParametersAndSavesOnlyThoseWithCodecs() {
        ParameterCodec<P> codec = new ParameterCodec<P>() {
            @Override
            public int version() {
                return 1;
            }

            @Override
            public byte[] save(ParameterModel<P> model) {
                return new byte[] {(byte) (model.get(ON) ? 1 : 0)};
            }

            @Override
            public void restore(byte[] data, ParameterStore<P> target) {
                throw new UnsupportedOperationException();
            }
        };
        ComponentSpec<NoDataParameter, P, NoDataParameter, P, P> spec =
            new ComponentSpecBuilder<NoDataParameter, P, NoDataParameter, P, P>()
                .appState(ALL).applicationCodec(codec)
                .displayState(ALL)
                .mediaDisplayState(ALL).mediaDisplayCodec(codec)
                .build();

        assertFalse(spec.hasDataModel());
        assertFalse(spec.hasMediaAppStateModel());
        assertTrue(spec.hasAppStateModel());
        assertTrue(spec.hasDisplayStateModel());
        assertTrue(spec.hasMediaDisplayStateModel());

        assertTrue(spec.hasApplicationState());
        assertFalse(spec.hasDisplayState(), "a display model without codec is not saved");
        assertTrue(spec.hasMediaDisplayState());
        assertFalse(spec.hasMediaState());
        assertSame(codec, spec.mediaDisplayCodec());
    }
}
