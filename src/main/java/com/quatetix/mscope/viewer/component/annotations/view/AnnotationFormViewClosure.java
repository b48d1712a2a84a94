package com.quatetix.mscope.viewer.component.annotations.view;

import viewer.display.ChangeListener3;
import viewer.display.ValueHolder;

import com.quatetix.mscope.commonviewer.common.actionng.ActionState;

/**
 * Whether the fields of the annotation form may be edited: while the action that edits the title is enabled for
 * the user.
 */
class AnnotationFormViewClosure extends ValueHolder<Boolean> {

    /** The source of the changes made in the form. */
    private static final String USER = "user";

    private final ActionState editAction;

    private final ChangeListener3<ActionState> editActionListener = new ChangeListener3<ActionState>() {
        @Override
        public void onChange(ActionState source) {
            set(Boolean.valueOf(source.isEnabled(USER)));
        }
    };

    AnnotationFormViewClosure(AnnotationFormView form) {
        super(Boolean.valueOf(form.enabledStateIndicatingAction.isEnabled(USER)));
        this.editAction = form.enabledStateIndicatingAction;
        editAction.addListener(editActionListener);
    }

    @Override
    public void destroy() {
        editAction.removeListener(editActionListener);
        super.destroy();
    }
}
