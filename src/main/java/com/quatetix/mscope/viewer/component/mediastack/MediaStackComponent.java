/*
 * Defines the "stack" viewer component and the objects wired up for each image display.
 * MediaStackViewer creates providers for stack actions and the current stack item, and a managed
 * window with application actions. It shows a tool window fed by those providers and registers a
 * toggle for it. For each display, MediaStackWindow builds a MediaStackPresenter. The presenter
 * keeps a MutableValue holding the current stack index, and CurrentStack, StackSelection and
 * SelectionSync all derive from that value and the display's parameter model. When the media set
 * changes, the presenter replaces the index. If no head is set yet, it stores the first child as
 * the head, which those listeners then pick up.
 */
package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.ActionLookup;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.ActionGroupProvider;
import viewer.display.ImageDisplayContext;
import viewer.display.BoundProvider;
import viewer.display.ListenerState;
import viewer.display.SlideItem;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.MutableValue;
import viewer.display.NullableValueSource;
import viewer.display.ObservableValue;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.ValueHolder;
import viewer.display.ValueProvider;
import viewer.display.ViewerContext;
import viewer.display.WindowedViewContext;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSet;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.view.ToggleControl;
import com.quatetix.mscope.commonviewer.common.view.ActionView;
import com.quatetix.mscope.viewer.component.NoDataParameter;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ComponentSpec;
import com.quatetix.mscope.viewer.component.ComponentSpecBuilder;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;

public class MediaStackComponent
    extends ComponentBase
{
    /**
     * Only the fifth type slot, the media display state, carries real parameters. The other four
     * are NoDataParameter, and the state is encoded by StackDataFactory.
     */
    static final ComponentSpec<NoDataParameter,
                               NoDataParameter,
                               NoDataParameter,
                               NoDataParameter,
                               MediaStackParameter> DEFINITION =
        new ComponentSpecBuilder<NoDataParameter,
                                 NoDataParameter,
                                 NoDataParameter,
                                 NoDataParameter,
                                 MediaStackParameter>()
            .mediaDisplayState(MediaStackParameter.PARAMETERS)
            .mediaDisplayCodec(new StackDataFactory())
            .build();

    /**
     * Each call builds a fresh viewer that uses this component as its factory.
     */
    public MediaStackViewer newViewer(ViewerContext viewer)
    {
        return new MediaStackViewer(viewer, this);
    }

    @Override
    public String getName()
    {
        // The same literal is used as the window and toggle key in MediaStackViewer.
        return "stack";
    }

    @Override
    public com.quatetix.mscope.viewer.component.ViewerComponent createComponent(ViewerContext viewer)
    {
        return newViewer(viewer);
    }

    public static class MediaStackViewer
        extends ModelBackedComponent<NoDataParameter,
                                     NoDataParameter,
                                     NoDataParameter,
                                     NoDataParameter,
                                     MediaStackParameter>
    {
        /**
         * Created once per viewer. The tool resolves it, and every presenter binds its own
         * StackSelection to it for its view.
         */
        private final BoundProvider<SlideViewModel, ActionSet<MediaStackAction>> stackActions;
        private final BoundProvider<SlideViewModel, ObservableValue<StackItem>> stackItems;
        private final ActionLookup<MediaStackApplicationAction> applicationActions;

        MediaStackViewer(ViewerContext viewer,
                         ComponentFactory cellViewFactory)
        {
            super(DEFINITION, viewer, cellViewFactory);
            stackActions = viewer.createProvider(new ActionGroupProvider<MediaStackAction>(MediaStackAction.ACTIONS));
            // Falls back to StackItem.EMPTY until a presenter binds a CurrentStack for a view.
            stackItems = viewer.createProvider(new NullableValueSource<ObservableValue<StackItem>>(new ValueProvider<StackItem>(StackItem.EMPTY)));

            // manage ties the window's lifetime to this viewer. The window is shared by the
            // application actions, the shown window and the toggle control below.
            com.quatetix.mscope.commonviewer.common.view.windows.WindowBase window =
                manage(new ViewerComponent());

            applicationActions =
                manage(ApplicationActionFactory.create(window));
            // The tool receives the providers resolved for this viewer, so it reflects whichever
            // values the presenters bind.
            manage(viewer.showWindow("stack",
                     manage(new MediaStackTool(stackItems.resolve(viewer),
                                               stackActions.resolve(viewer))),
                     window,
                     manage(new ActionView(MediaStackApplicationAction.TOGGLE_ACTION,
                                                            window))));
            // Links the window toggle to the WINDOW_ACTION from the application actions built
            // above.
            manage(viewer.registerToggleAction("stack",
                     applicationActions.getAction(MediaStackApplicationAction.WINDOW_ACTION),
                     manage(new ToggleControl(window))));
        }

        private class MediaStackWindow
            extends ImageDisplayComponent<NoDataParameter,
                                          NoDataParameter,
                                          NoDataParameter,
                                          NoDataParameter,
                                          MediaStackParameter>
        {
            MediaStackWindow(WindowedViewContext window)
            {
                super(window, MediaStackViewer.this);
            }

            @Override
            protected ViewComponent buildRenderer(final ImageDisplayContext view)
            {
                // Each call makes a new presenter for the given display context.
                return new MediaStackPresenter(view);
            }

            private class MediaStackPresenter
                extends ManagedComponent<NoDataParameter,
                                         NoDataParameter,
                                         NoDataParameter,
                                         NoDataParameter,
                                         MediaStackParameter>
            {
                /**
                 * Shared source for the three derived objects below. Field initializers run in
                 * textual order after super(), so this must stay above them or they would receive
                 * null. It starts as MediaStackIndex.EMPTY.
                 */
                private final MutableValue<MediaStackIndex> stackStore =
                    track(new MutableValue<MediaStackIndex>(MediaStackIndex.EMPTY));
                /**
                 * Recomputes the current item whenever the head parameter or stackStore changes.
                 */
                private final ObservableValue<StackItem>
                    stackData =
                        track(new CurrentStack(getMediaDisplayModel(),
                                                 stackStore));
                private final StackSelection
                    stackSelection =
                        track(StackSelection.create(getMediaDisplayModel(),
                                                              stackStore));

                private MediaStackPresenter(final ImageDisplayContext view)
                {
                    super(DEFINITION, view, MediaStackWindow.this);
                    // Binds the viewer-wide providers to this view, so the tool sees this
                    // presenter's selection and item.
                    track(stackActions.bind(view, stackSelection));
                    track(stackItems.bind(view, stackData));
                    track(view.createButton(
                        stackSelection.getAction(
                            MediaStackAction.GO_TO_FRAME)));
                    // Pushes the head selection into the display's switch-slide control whenever
                    // the head or the index changes.
                    track(new SelectionSync(
                        getMediaDisplayModel(),
                        stackStore,
                        view
                            .createValueControl(ImageDisplayAction.switchSlideAction)));
                }

                @Override
                protected void onMediaSetChangedHook(MediaSet mediaSet)
                {
                    if (mediaSet.isComposite()) {
                        // A new index instance is built on every call, so CurrentStack, which
                        // compares indexes by reference, always rebuilds its item.
                        stackStore.set(new MediaSetIndex(
                            mediaSet));
                        // set stack head if not set already
                        if (getMediaDisplayModel()
                            .get(
                                MediaStackParameter
                                    .HEAD_PARAMETER) == MediaIdentifier.EMPTY) {
                            // Only an empty head is replaced, so a head restored from saved state
                            // is kept.
                            getMediaDisplayModel().update(
                                new ParameterTransaction<MediaStackParameter>() {
                                    @Override
                                    public void apply(ParameterEditor<MediaStackParameter> editor)
                                    {
                                        // The head defaults to the first child's identifier for a
                                        // composite set, or to the set's own identifier otherwise.
                                        editor.set(MediaStackParameter.HEAD_PARAMETER,
                                                       mediaSet.isComposite()
                                                           ? com.quatetix.mscope.common.util.CollectionUtils.first(mediaSet.getChildren()).getLayer().getMediaIdentifier()
                                                           : mediaSet.getLayer().getMediaIdentifier());
                                    }
                                });
                        }
                    } else {
                        // Clearing the store makes CurrentStack yield StackItem.EMPTY and makes
                        // SelectionSync find nothing to select.
                        stackStore.set(MediaStackIndex.EMPTY);
                    }
                }

                @Override
                protected void onStopHook()
                {
                    // Resets the shared store when the display stops.
                    stackStore.reset();
                }

                @Override
                protected ActionResult buildTask(ListenerState<SlideItem> state)
                {
                    // The StackSource reads this display's parameter model and is registered with
                    // the listener state.
                    return state.register(
                        track(new StackSource(
                            getMediaDisplayModel())));
                }

                @Override
                protected ActionResult buildNamedTask(String layer,
                                               ActionModifier modifiers)
                {
                    final ActionResult result;

                    // Only the "collaboration" layer gets a task, taken from the stack selection
                    // for the given modifiers. Any other layer gets NO_RESULT.
                    if ("collaboration".equals(layer)) {
                        result = stackSelection.sourceFor(modifiers);
                    } else {
                        result = NO_RESULT;
                    }

                    return result;
                }
            }
        }

        @Override
        protected ImageDisplayComponent
        buildComponent(WindowedViewContext view)
        {
            // Builds one window per windowed view context.
            return new MediaStackWindow(view);
        }
    }
}
