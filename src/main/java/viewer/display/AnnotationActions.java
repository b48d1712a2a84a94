package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApi;
import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationDraft;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationStateParameter;
import com.quatetix.mscope.viewer.component.mediastack.MediaStackAction;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The annotation actions of one image display ({@link AnnotationAction}): showing, selecting and editing the
 * annotations of the display, saving, deleting and exporting them. Every action is enabled only while the display
 * shows an image and every handler attached with {@link #getHandler(ActionModifier)} (the collaboration) allows
 * it; the editing actions also need the edit permission, no read-only flag and no save or delete in progress.
 */
public class AnnotationActions extends ActionSet<AnnotationAction> {

    private final ActionAttachment handlers;

    private AnnotationActions(ButtonFactory owner, ActionAttachment handlers,
                              ActionDefinition<AnnotationAction>[] actions) {
        super(owner, actions);
        this.handlers = handlers;
    }

    /**
     * Creates the annotation actions of a display.
     *
     * @param annotations         the annotations of the display
     * @param selection           the annotation selected in the display
     * @param preview             the style preview of the selected annotation (an {@link Annotation}), which new
     *                            annotations take over once it is saved
     * @param draft               the style of new annotations
     * @param states              the annotation permissions of the media shown
     * @param navigateToRoi       brings a region of the image into view
     * @param centerTo            centres the view on a point
     * @param zoomToMagnification zooms to a relative magnification index
     * @param slide               the slide shown
     * @param renderStyle         the painted position of the display
     * @param imageState          whether the display shows an image
     * @param mediaSet            the media set item shown (frames of a composite item)
     * @param frame               the frame index shown
     * @param api                 the annotation service
     * @param insertAtTop         whether an annotation shown that is not in the list yet goes at its top
     * @param hideOnDeselect      whether selecting an annotation hides the others
     * @param csvSeparator        the field separator of the text export
     * @param csvListSeparator    the list separator of the text export
     * @param executor            runs the service requests
     * @param readOnly            while true, the annotations cannot be edited
     * @param page                the display
     * @param filter              which annotations the display shows
     * @param parent              the parent of the export file dialog
     * @return the actions
     */
    @SuppressWarnings("unchecked")
    public static AnnotationActions create(final AnnotationModelCollection annotations,
                                           final ObservableValue<AnnotationModel> selection,
                                           final ValueSource2<?> preview,
                                           final AnnotationDraft draft,
                                           final StateParameterHolder<AnnotationStateParameter> states,
                                           final ActionGroup<Bounds> navigateToRoi,
                                           final ActionGroup<RelativeLocation> centerTo,
                                           final ActionGroup<Double> zoomToMagnification,
                                           final ObservableValue<DisplayedSlideDescription> slide,
                                           final ObservableValue<PaintedImagePosition> renderStyle,
                                           final ObservableValue<InteractiveImageDisplayContext.State> imageState,
                                           final ObservableValue<MediaSetItem> mediaSet,
                                           final ObservableValue<Integer> frame,
                                           final AnnotationApi api,
                                           final boolean insertAtTop,
                                           final boolean hideOnDeselect,
                                           final String csvSeparator,
                                           final String csvListSeparator,
                                           final ActionExecutor executor,
                                           final ObservableValue<Boolean> readOnly,
                                           final Page page,
                                           final Filter<AnnotationModel, Boolean> filter,
                                           final Frame parent) {
        final ButtonFactory owner = new ButtonFactory();
        final EventBus eventBus = page.getActionEvents();
        final ActionGroup<Integer> goToFrame = page.createValueControl(MediaStackAction.GO_TO_FRAME);

        final ActionAttachment handlers = owner.track(new ActionAttachment());
        final ActionModifier imageShown = owner.track(new ValueModifier<InteractiveImageDisplayContext.State>(imageState) {
            @Override
            protected boolean accepts(InteractiveImageDisplayContext.State state) {
                return state == InteractiveImageDisplayContext.State.IMAGE;
            }
        });
        final ActionModifier editAllowed = owner.track(new EnabledModifier(owner.track(
                new ParameterValue<AnnotationStateParameter, Boolean>(AnnotationStateParameter.EDIT_ALLOWED, states))));
        final ActionModifier writable = owner.track(new ValueModifier<Boolean>(readOnly) {
            @Override
            protected boolean accepts(Boolean locked) {
                return !Boolean.TRUE.equals(locked);
            }
        });
        final BusyFlag busy = owner.track(new BusyFlag());
        final ActionModifier selected = owner.track(new ValueModifier<AnnotationModel>(selection) {
            @Override
            protected boolean accepts(AnnotationModel model) {
                return model != null;
            }
        });
        final ActionModifier frames = owner.track(new ValueModifier<MediaSetItem>(mediaSet) {
            @Override
            protected boolean accepts(MediaSetItem item) {
                return item != null && item.isComposite();
            }
        });

        final ActionModifier[] view = new ActionModifier[] {handlers, imageShown};
        final ActionModifier[] edit = new ActionModifier[] {handlers, imageShown, editAllowed, writable, busy};
        final ActionModifier[] editSelected =
                new ActionModifier[] {handlers, imageShown, editAllowed, writable, busy, selected};
        final ActionModifier[] editFrames =
                new ActionModifier[] {handlers, imageShown, editAllowed, writable, busy, selected, frames};

        final Action2 navigate = new Action2() {
            @Override
            public void run() {
                DisplayedSlideDescription description = slide.getValue();
                if (description != null && description.getFormat() != null) {
                    AnnotationModels.applyMeasurement(annotations, description.getFormat(), navigateToRoi, centerTo,
                            zoomToMagnification, filter, "annotations");
                }
            }
        };
        final AnnotationSelectFactory show =
                new AnnotationSelectFactory(annotations, navigate, goToFrame, frame, hideOnDeselect, page);
        final AnnotationSelectFactory open =
                new AnnotationSelectFactory(annotations, Action2.NONE, goToFrame, frame, false, page);

        ActionDefinition<AnnotationAction>[] actions = new ActionDefinition[] {
            new GenericActionGroup<AnnotationModel, AnnotationAction>(AnnotationAction.SHOW,
                    new ActionFactory<AnnotationModel>() {
                        @Override
                        public Action2 createAction(final AnnotationModel model, final String source) {
                            if (model != null && annotations.indexOf(model) < 0) {
                                if (insertAtTop) {
                                    annotations.insert(0, model);
                                } else {
                                    annotations.add(model);
                                }
                            }
                            return model != null ? show.createAction(model, source) : Action2.NONE;
                        }
                    }, view),
            new GenericActionGroup<AnnotationModel, AnnotationAction>(AnnotationAction.MOUSE_SELECT,
                    new AnnotationSelectFactory2(annotations, page), view),
            new GenericActionGroup<AnnotationModel, AnnotationAction>(AnnotationAction.MOUSE_EDIT, open, edit),
            new AnnotationActionGroup(AnnotationAction.EDIT, open, selection, editSelected),
            new GenericAnnotationActionGroup<String>(AnnotationAction.EDIT_TITLE, new AnnotationNameSetter(),
                    selection, editSelected),
            new GenericAnnotationActionGroup<String>(AnnotationAction.EDIT_DESCRIPTION, new AnnotationStringSetter(),
                    selection, editSelected),
            new GenericAnnotationActionGroup<Integer>(AnnotationAction.SET_LINE_WIDTH, new AnnotationIntSetter(),
                    selection, editSelected),
            new AnnotationActionGroup(AnnotationAction.INCREMENT_LINE_WIDTH, new LineWidthStep(1), selection,
                    editSelected),
            new AnnotationActionGroup(AnnotationAction.DECREMENT_LINE_WIDTH, new LineWidthStep(-1), selection,
                    editSelected),
            new GenericAnnotationActionGroup<Boolean>(AnnotationAction.LOCK, new AnnotationVisibilitySetter(),
                    selection, editSelected),
            new GenericAnnotationActionGroup<Boolean>(AnnotationAction.SHOW_AREA, new AnnotationBooleanSetter(),
                    selection, editSelected),
            new GenericAnnotationActionGroup<Boolean>(AnnotationAction.SHOW_PERIMETER, new AnnotationFlagSetter(),
                    selection, editSelected),
            new AnnotationActionGroup(AnnotationAction.SET_FROM_FRAME, new FrameSetter(frame, true, false), selection,
                    editFrames),
            new AnnotationActionGroup(AnnotationAction.SET_TO_FRAME, new FrameSetter(frame, false, true), selection,
                    editFrames),
            new AnnotationActionGroup(AnnotationAction.SET_THIS_FRAME, new FrameSetter(frame, true, true), selection,
                    editFrames),
            new MagAwareAnnotationAction(AnnotationAction.UPDATE_RMI, renderStyle, slide, selection, editSelected),
            new AnnotationActionGroup(AnnotationAction.UNSET_RMI, new AnnotationCommitFactory(), selection,
                    editSelected),
            new AnnotationSaveAction(AnnotationAction.SAVE, annotations, api, busy, renderStyle, eventBus, executor,
                    edit) {
                @Override
                public void perform(String source) {
                    if (isEnabled(source)) {
                        Object style = preview.getValue();
                        if (style instanceof Annotation) {
                            draft.updateAnnotation((Annotation) style);
                        }
                    }
                    super.perform(source);
                }
            },
            new AnnotationActionGroup(AnnotationAction.CANCEL, new AnnotationEditCommitFactory(), selection,
                    editSelected),
            new AnnotationActionGroup(AnnotationAction.DELETE,
                    new AnnotationDeleteFactory(annotations, api, busy, eventBus, executor), selection, editSelected),
            new ActionBase<AnnotationAction>(AnnotationAction.EXPORT, new ExportTrigger(
                    new AnnotationExportAction(annotations, eventBus, csvSeparator, csvListSeparator), parent), view),
        };
        for (ActionDefinition<AnnotationAction> action : actions) {
            owner.track(action);
        }
        return new AnnotationActions(owner, handlers, actions);
    }

    /**
     * @return the action without a value
     */
    public Action2 get(ActionContext<AnnotationAction> context) {
        return getAction(context);
    }

    /**
     * @return the action performed with a value
     */
    public <T> ActionGroup<T> get(GenericActionContext<T, AnnotationAction> context) {
        return getAction(context);
    }

    /**
     * Attaches a handler (the collaboration) that must allow each action, until the result is deactivated.
     */
    public ActionResult getHandler(ActionModifier modifier) {
        return handlers.attach(modifier);
    }

    /** Allows the actions while the value it follows is accepted. */
    private abstract static class ValueModifier<T> extends ActionStateBase {
        private final ObservableValue<T> value;
        private final ValueListener<T> listener = new ValueListener<T>() {
            @Override
            public void valueChanged(ObservableValue<T> source, T newValue) {
                fireStateChanged();
            }
        };

        ValueModifier(ObservableValue<T> value) {
            this.value = value;
            value.addListener(listener);
        }

        protected abstract boolean accepts(T current);

        @Override
        public boolean isEnabled() {
            return accepts(value.getValue());
        }

        @Override
        public void destroy() {
            value.removeListener(listener);
            super.destroy();
        }
    }

    /** Set while a save or delete request runs; the editing actions wait for it. */
    private static final class BusyFlag extends ActionStateBase implements BooleanState<Boolean> {
        private volatile boolean busy = false;

        @Override
        public boolean isEnabled() {
            return !busy;
        }

        @Override
        public void set(Boolean value) {
            boolean newValue = Boolean.TRUE.equals(value);
            if (busy != newValue) {
                busy = newValue;
                fireStateChanged();
            }
        }

        @Override
        public void reset() {
            set(Boolean.FALSE);
        }
    }

    /** Makes the line of the annotation wider or narrower by a step (never below zero). */
    private static final class LineWidthStep implements ActionFactory<AnnotationModel> {
        private final int step;

        LineWidthStep(int step) {
            this.step = step;
        }

        @Override
        public Action2 createAction(final AnnotationModel model, String source) {
            return new Action2() {
                @Override
                public void run() {
                    model.setLineWidth(model.getAnnotation().getLineWidth() + step);
                }
            };
        }
    }

    /** Makes the annotation start and/or end at the frame shown. */
    private static final class FrameSetter implements ActionFactory<AnnotationModel> {
        private final ValueSource2<Integer> frame;
        private final boolean first;
        private final boolean last;

        FrameSetter(ValueSource2<Integer> frame, boolean first, boolean last) {
            this.frame = frame;
            this.first = first;
            this.last = last;
        }

        @Override
        public Action2 createAction(final AnnotationModel model, String source) {
            return new Action2() {
                @Override
                public void run() {
                    Integer shown = frame.getValue();
                    if (shown == null) {
                        return;
                    }
                    if (first) {
                        model.setFirstFrame(shown.intValue());
                    }
                    if (last) {
                        model.setLastFrame(shown.intValue());
                    }
                }
            };
        }
    }

    /** Asks the user for the file to export the annotations to, then writes them. */
    private static final class ExportTrigger implements ActionFactoryProvider {
        private final ActionFactory<File> export;
        private final Frame parent;

        ExportTrigger(ActionFactory<File> export, Frame parent) {
            this.export = export;
            this.parent = parent;
        }

        @Override
        public Action2 createAction(final String source) {
            return new Action2() {
                @Override
                public void run() throws Exception {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setDialogTitle(Messages.get("view.annotation.export.title"));
                    chooser.setSelectedFile(new File("annotations.csv"));
                    if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                        export.createAction(chooser.getSelectedFile(), source).run();
                    }
                }
            };
        }
    }
}
