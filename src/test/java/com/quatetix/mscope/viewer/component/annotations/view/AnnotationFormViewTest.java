package com.quatetix.mscope.viewer.component.annotations.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

import viewer.display.Action2;
import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionLookup;
import viewer.display.EnabledModifier;
import viewer.display.GenericActionContext;
import viewer.display.ObservableValueImpl;

class AnnotationFormViewTest {

    @Test
    void theDeleteButtonFollowsTheDeleteAction() throws Exception {
        final ObservableValueImpl<Boolean> editable = new ObservableValueImpl<Boolean>(false);
        final Action2 delete = new ActionBase<AnnotationAction>(AnnotationAction.DELETE, name -> Action2.NONE,
                new EnabledModifier(editable));
        ActionLookup<AnnotationAction> actions = new ActionLookup<AnnotationAction>() {
            @Override
            public Action2 getAction(ActionContext<AnnotationAction> context) {
                return context == AnnotationAction.DELETE ? delete : AnnotationAction.DEFAULT.getAction(context);
            }

            @Override
            public <T> ActionGroup<T> getAction(GenericActionContext<T, AnnotationAction> context) {
                return AnnotationAction.DEFAULT.getAction(context);
            }
        };
        AnnotationFormView form = new AnnotationFormView(new ObservableValueImpl<AnnotationModel>(null),
                new ObservableValueImpl<MediaSetItem>(MediaSetItem.EMPTY), actions);
        EventQueue.invokeAndWait(() -> { });
        Component button = find(form, "delete");
        assertFalse(button.isEnabled());

        editable.set(true);
        EventQueue.invokeAndWait(() -> { });
        assertTrue(button.isEnabled());
    }

    private static Component find(Container parent, String name) {
        for (Component child : parent.getComponents()) {
            Component found = name.equals(child.getName()) ? child
                    : child instanceof Container ? find((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
