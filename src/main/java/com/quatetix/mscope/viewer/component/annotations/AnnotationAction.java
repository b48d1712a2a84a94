package com.quatetix.mscope.viewer.component.annotations;

import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;
import viewer.display.EnumGenericContext;
import viewer.display.GenericActionContext;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The actions on the annotations of a display: show, select and edit an annotation, change its title, description,
 * line width, label and measurement display and frames, save, cancel or delete the changes, export the annotations.
 */
public enum AnnotationAction {
    SHOW_ANNOTATION, SELECT_WITH_MOUSE, EDIT_WITH_MOUSE, EDIT_SELECTED, TITLE, DESCRIPTION, LINE_WIDTH,
    LINE_WIDTH_UP, LINE_WIDTH_DOWN, SHOW_TITLE, AREA, PERIMETER, FROM_FRAME, TO_FRAME, THIS_FRAME, MAGNIFICATION,
    NO_MAGNIFICATION, SAVE_CHANGES, CANCEL_CHANGES, DELETE_ANNOTATION, EXPORT_TEXT;

    /** Shows an annotation: selects it and brings it into view. */
    public static final GenericActionContext<AnnotationModel, AnnotationAction> SHOW =
        new EnumGenericContext<AnnotationModel, AnnotationAction>(SHOW_ANNOTATION);

    /** Selects the annotation clicked on the image. */
    public static final GenericActionContext<AnnotationModel, AnnotationAction> MOUSE_SELECT =
        new EnumGenericContext<AnnotationModel, AnnotationAction>(SELECT_WITH_MOUSE);

    /** Opens the annotation double-clicked on the image for editing. */
    public static final GenericActionContext<AnnotationModel, AnnotationAction> MOUSE_EDIT =
        new EnumGenericContext<AnnotationModel, AnnotationAction>(EDIT_WITH_MOUSE);

    /** Opens the selected annotation for editing. */
    public static final ActionContext<AnnotationAction> EDIT = new SimpleActionContext<AnnotationAction>(EDIT_SELECTED);

    /** Sets the title of the edited annotation. */
    public static final GenericActionContext<String, AnnotationAction> EDIT_TITLE =
        new EnumGenericContext<String, AnnotationAction>(TITLE);

    /** Sets the description of the edited annotation. */
    public static final GenericActionContext<String, AnnotationAction> EDIT_DESCRIPTION =
        new EnumGenericContext<String, AnnotationAction>(DESCRIPTION);

    /** Sets the line width of the edited annotation. */
    public static final GenericActionContext<Integer, AnnotationAction> SET_LINE_WIDTH =
        new EnumGenericContext<Integer, AnnotationAction>(LINE_WIDTH);

    /** Makes the line of the edited annotation one pixel wider. */
    public static final ActionContext<AnnotationAction> INCREMENT_LINE_WIDTH =
        new SimpleActionContext<AnnotationAction>(LINE_WIDTH_UP);

    /** Makes the line of the edited annotation one pixel narrower. */
    public static final ActionContext<AnnotationAction> DECREMENT_LINE_WIDTH =
        new SimpleActionContext<AnnotationAction>(LINE_WIDTH_DOWN);

    /** Shows or hides the title of the edited annotation on the image. */
    public static final GenericActionContext<Boolean, AnnotationAction> LOCK =
        new EnumGenericContext<Boolean, AnnotationAction>(SHOW_TITLE);

    /** Shows or hides the area of the edited annotation. */
    public static final GenericActionContext<Boolean, AnnotationAction> SHOW_AREA =
        new EnumGenericContext<Boolean, AnnotationAction>(AREA);

    /** Shows or hides the perimeter of the edited annotation. */
    public static final GenericActionContext<Boolean, AnnotationAction> SHOW_PERIMETER =
        new EnumGenericContext<Boolean, AnnotationAction>(PERIMETER);

    /** Makes the edited annotation start at the frame shown. */
    public static final ActionContext<AnnotationAction> SET_FROM_FRAME =
        new SimpleActionContext<AnnotationAction>(FROM_FRAME);

    /** Makes the edited annotation end at the frame shown. */
    public static final ActionContext<AnnotationAction> SET_TO_FRAME =
        new SimpleActionContext<AnnotationAction>(TO_FRAME);

    /** Shows the edited annotation on the frame shown only. */
    public static final ActionContext<AnnotationAction> SET_THIS_FRAME =
        new SimpleActionContext<AnnotationAction>(THIS_FRAME);

    /** Stores the magnification shown with the edited annotation. */
    public static final ActionContext<AnnotationAction> UPDATE_RMI =
        new SimpleActionContext<AnnotationAction>(MAGNIFICATION);

    /** Removes the magnification stored with the edited annotation. */
    public static final ActionContext<AnnotationAction> UNSET_RMI =
        new SimpleActionContext<AnnotationAction>(NO_MAGNIFICATION);

    /** Saves the changes of the edited annotation. */
    public static final ActionContext<AnnotationAction> SAVE = new SimpleActionContext<AnnotationAction>(SAVE_CHANGES);

    /** Drops the changes of the edited annotation. */
    public static final ActionContext<AnnotationAction> CANCEL =
        new SimpleActionContext<AnnotationAction>(CANCEL_CHANGES);

    /** Deletes the edited annotation. */
    public static final ActionContext<AnnotationAction> DELETE =
        new SimpleActionContext<AnnotationAction>(DELETE_ANNOTATION);

    /** Writes the annotations of the display to a text file (CSV) that the user chooses. */
    public static final ActionContext<AnnotationAction> EXPORT = new SimpleActionContext<AnnotationAction>(EXPORT_TEXT);

    /** The actions that a guest of a collaboration may still perform: showing and selecting annotations. */
    public static final Set<ActionContext<AnnotationAction>> SHARED_ACTIONS =
        Collections.unmodifiableSet(new HashSet<ActionContext<AnnotationAction>>(
            Arrays.<ActionContext<AnnotationAction>>asList(SHOW, MOUSE_SELECT)));

    /** The actions of a display. */
    @SuppressWarnings("unchecked")
    public static final ActionSet<AnnotationAction> DEFAULT = new ActionSet<AnnotationAction>(Destroyable.NONE,
        new ActionEntry<AnnotationAction>(SHOW), new ActionEntry<AnnotationAction>(MOUSE_SELECT),
        new ActionEntry<AnnotationAction>(MOUSE_EDIT), new ActionEntry<AnnotationAction>(EDIT),
        new ActionEntry<AnnotationAction>(EDIT_TITLE), new ActionEntry<AnnotationAction>(EDIT_DESCRIPTION),
        new ActionEntry<AnnotationAction>(SET_LINE_WIDTH), new ActionEntry<AnnotationAction>(INCREMENT_LINE_WIDTH),
        new ActionEntry<AnnotationAction>(DECREMENT_LINE_WIDTH), new ActionEntry<AnnotationAction>(LOCK),
        new ActionEntry<AnnotationAction>(SHOW_AREA), new ActionEntry<AnnotationAction>(SHOW_PERIMETER),
        new ActionEntry<AnnotationAction>(SET_FROM_FRAME), new ActionEntry<AnnotationAction>(SET_TO_FRAME),
        new ActionEntry<AnnotationAction>(SET_THIS_FRAME), new ActionEntry<AnnotationAction>(UPDATE_RMI),
        new ActionEntry<AnnotationAction>(UNSET_RMI), new ActionEntry<AnnotationAction>(SAVE),
        new ActionEntry<AnnotationAction>(CANCEL), new ActionEntry<AnnotationAction>(DELETE),
        new ActionEntry<AnnotationAction>(EXPORT));
}
