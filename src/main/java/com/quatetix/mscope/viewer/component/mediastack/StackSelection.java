package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.Action2;
import viewer.display.ActionAttachment;
import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionFactory;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.ActionStateBase;
import viewer.display.GenericActionGroup;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterEditor;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterTransaction;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSet;

/**
 * The actions that step through the stack of a display (first, previous, next, last, go to a frame): they change
 * the media of the stack that the display shows. Conditions can be attached to them for a while
 * ({@link #sourceFor}), for instance while a collaboration leads the display.
 */
public class StackSelection extends ActionSet<MediaStackAction> {

    private final ActionAttachment attachment;

    @SuppressWarnings("unchecked")
    private StackSelection(ActionAttachment attachment, Destroyable owner, ActionBase<MediaStackAction> first,
                           ActionBase<MediaStackAction> previous, ActionBase<MediaStackAction> next,
                           ActionBase<MediaStackAction> last, GenericActionGroup<Integer, MediaStackAction> frame) {
        super(owner, first, previous, next, last, frame);
        this.attachment = attachment;
    }

    /**
     * @param parameters the stack parameters of the display
     * @param stack the stack shown
     * @return the actions
     */
    public static StackSelection create(final ParameterModel<MediaStackParameter> parameters,
                                        final ObservableValue<MediaStackIndex> stack) {
        final ActionAttachment attachment = new ActionAttachment();
        final StackCondition condition = new StackCondition(parameters, stack);
        Destroyable owner = new Destroyable() {
            @Override
            public void destroy() {
                condition.destroy();
                attachment.destroy();
            }
        };
        return new StackSelection(attachment, owner,
            new ActionBase<MediaStackAction>(MediaStackAction.FIRST_ACTION, step(parameters, stack, Step.FIRST),
                condition, attachment),
            new ActionBase<MediaStackAction>(MediaStackAction.PREVIOUS_ACTION, step(parameters, stack, Step.PREVIOUS),
                condition, attachment),
            new ActionBase<MediaStackAction>(MediaStackAction.NEXT_ACTION, step(parameters, stack, Step.NEXT),
                condition, attachment),
            new ActionBase<MediaStackAction>(MediaStackAction.LAST_ACTION, step(parameters, stack, Step.LAST),
                condition, attachment),
            new GenericActionGroup<Integer, MediaStackAction>(MediaStackAction.GO_TO_FRAME, new ActionFactory<Integer>() {
                @Override
                public Action2 createAction(final Integer frame, String source) {
                    return new Action2() {
                        @Override
                        public void run() {
                            MediaSet media = stack.getValue().findMediaByKey(frame.intValue());
                            if (media != MediaSet.EMPTY) {
                                show(parameters, media.getLayer().getMediaIdentifier());
                            }
                        }
                    };
                }
            }, condition, attachment));
    }

    /**
     * Attaches a condition to the actions until the result is deactivated.
     */
    public ActionResult sourceFor(ActionModifier modifier) {
        return attachment.attach(modifier);
    }

    /** The steps through the stack. */
    enum Step {
        FIRST, PREVIOUS, NEXT, LAST;

        /**
         * @return the position of the step from the current position, within the stack
         */
        int from(int index, int size) {
            switch (this) {
                case FIRST:
                    return 0;
                case PREVIOUS:
                    return Math.max(0, index - 1);
                case NEXT:
                    return Math.min(size - 1, index + 1);
                default:
                    return size - 1;
            }
        }
    }

    private static ActionFactoryProvider step(final ParameterModel<MediaStackParameter> parameters,
                                              final ObservableValue<MediaStackIndex> stack, final Step step) {
        return new ActionFactoryProvider() {
            @Override
            public Action2 createAction(String source) {
                return new Action2() {
                    @Override
                    public void run() {
                        MediaStackIndex index = stack.getValue();
                        if (index.size() == 0) {
                            return;
                        }
                        int current = index.indexOf(parameters.get(MediaStackParameter.HEAD_PARAMETER));
                        MediaSet media = index.getMedia(step.from(current, index.size()));
                        if (media != MediaSet.EMPTY) {
                            show(parameters, media.getLayer().getMediaIdentifier());
                        }
                    }
                };
            }
        };
    }

    private static void show(ParameterModel<MediaStackParameter> parameters, final MediaIdentifier head) {
        parameters.update(new ParameterTransaction<MediaStackParameter>() {
            @Override
            public void apply(ParameterEditor<MediaStackParameter> editor) {
                editor.set(MediaStackParameter.HEAD_PARAMETER, head);
            }
        });
    }

    /**
     * Enables the steps that lead somewhere: back while not at the first media, forward while not at the last.
     */
    private static final class StackCondition extends ActionStateBase {

        private final ParameterModel<MediaStackParameter> parameters;
        private final ObservableValue<MediaStackIndex> stack;

        private final ParameterListener<MediaStackParameter> headListener = new ParameterListener<MediaStackParameter>() {
            @Override
            public void parameterChanged(ParameterModel<MediaStackParameter> model, ParameterChange<MediaStackParameter> change) {
                fireStateChanged();
            }
        };

        private final ValueListener<MediaStackIndex> stackListener = new ValueListener<MediaStackIndex>() {
            @Override
            public void valueChanged(ObservableValue<MediaStackIndex> source, MediaStackIndex newValue) {
                fireStateChanged();
            }
        };

        StackCondition(ParameterModel<MediaStackParameter> parameters, ObservableValue<MediaStackIndex> stack) {
            this.parameters = parameters;
            this.stack = stack;
            parameters.addListener(headListener);
            stack.addListener(stackListener);
        }

        @Override
        protected boolean isEnabled(ActionContext<?> context, String source) {
            MediaStackIndex index = stack.getValue();
            int current = index.indexOf(parameters.get(MediaStackParameter.HEAD_PARAMETER));
            if (context == MediaStackAction.FIRST_ACTION || context == MediaStackAction.PREVIOUS_ACTION) {
                return current > 0;
            }
            if (context == MediaStackAction.NEXT_ACTION || context == MediaStackAction.LAST_ACTION) {
                return current >= 0 && current < index.size() - 1;
            }
            return index.size() > 0;
        }

        @Override
        public void destroy() {
            parameters.removeListener(headListener);
            stack.removeListener(stackListener);
            super.destroy();
        }
    }
}
