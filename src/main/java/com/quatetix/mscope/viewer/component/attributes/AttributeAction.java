/*
 * Defines the attribute panel's four actions, their typed contexts, and the wiring that turns each
 * context into a runnable, enable-aware action. The static contexts name the actions and fix their
 * parameter types, and actionGroup lists all four with Destroyable.NONE as its disposer.
 * createActionGroup builds the live set. It gates updates on the UPDATE permission, binds the
 * overlay attribute choice to the selectedAttributes parameter of the overlay model, and attaches
 * the selection command to a form opener. One OverlayToggleFlag, tracked by the same ButtonFactory
 * that becomes the returned set's disposer, is shared by the selection command and the form.
 */
package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.Action2;
import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionExecutor;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionSet;
import viewer.display.ActionStateBase;
import viewer.display.EnumGenericContext;
import viewer.display.BooleanState;
import viewer.display.ErrorHandler;
import viewer.display.GenericActionContext;
import viewer.display.GenericActionGroup;
import viewer.display.Holder;
import viewer.display.ValueSource2;
import viewer.display.ParameterBinding;
import viewer.display.PermissionAction;
import viewer.display.SimpleActionContext;
import viewer.display.StateSource;
import viewer.display.WindowedViewContext;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesApi;
import com.quatetix.mscope.media.comm.client.service.attributes.AttributesConstants;
import com.quatetix.mscope.viewer.component.attributes.overlays.AttributeOverlayAction;
import com.quatetix.mscope.viewer.component.attributes.overlays.AttributeOverlayAttributesSelectionForm;
import com.quatetix.mscope.viewer.component.attributes.overlays.AttributeOverlayModel;

/**
 * The possible actions for the slide metadata panel in MScope.
 *
 */
public enum AttributeAction
{
    /**
     * Each constant is wrapped by exactly one of the contexts below. The update context carries a
     * NamedValue and the overlay attribute setter carries an Iterable of names, while the toggle
     * and select actions use plain SimpleActionContext with no parameter type.
     */
    UPDATE_ATTRIBUTE, TOGGLE_ATTRIBUTE_OVERLAY, SELECT_ATTRIBUTE_OVERLAY_ATTRIBUTES, SET_ATTRIBUTE_OVERLAY_ATTRIBUTES;

    /** Update the value of an attribute. */
    public static final GenericActionContext<NamedValue, AttributeAction> updateAction =
        new EnumGenericContext<>(UPDATE_ATTRIBUTE);

    /** Enable/disable the attribute overlay. */
    public static final ActionContext<AttributeAction> toggleOverlayAction =
        new SimpleActionContext<>(TOGGLE_ATTRIBUTE_OVERLAY);

    /** Select the image metadata attributes to display. */
    public static final ActionContext<AttributeAction> selectOverlayAttributesAction =
        new SimpleActionContext<>(SELECT_ATTRIBUTE_OVERLAY_ATTRIBUTES);

    /**
     * Set the attributes shown in the overlay.
     *
     * The Iterable type constraint is so that this can be used with both individual attributes
     * and lists of values. It makes no claim about the ordering, it is simply used to add a
     * collection of names to a selection set.
     **/
    public static final GenericActionContext<Iterable<String>, AttributeAction> setOverlayAttributesAction =
        new EnumGenericContext<>(SET_ATTRIBUTE_OVERLAY_ATTRIBUTES);

    /** Set of attribute actions. */
    static final ActionSet<AttributeAction> actionGroup = new ActionSet<>(Destroyable.NONE,
                                                                                                new ActionEntry<>(
                                                                                                    updateAction),
                                                                                                new ActionEntry<>(
                                                                                                    toggleOverlayAction),
                                                                                                new ActionEntry<>(
                                                                                                    selectOverlayAttributesAction),
                                                                                                new ActionEntry<>(
                                                                                                    setOverlayAttributesAction));

    /**
     * A flag that disables the actions it is bound to while it is set.
     */
    private static class OverlayToggleFlag extends ActionStateBase implements BooleanState<Boolean>
    {
        /** True while the bound actions are disabled. */
        private boolean flag = false;

        /** {@inheritDoc} */
        @Override
        protected boolean isEnabled(final ActionContext<?> c, final String save)
        {
            // Enablement ignores both the context and the save argument and depends only on the
            // flag. Every action bound to this state is disabled while the flag is true and
            // enabled again once it goes back to false, including through reset, which calls
            // set(false).
            return !flag;
        }

        /**
         * Assign a state.
         *
         * @param state disable or enable the action.
         **/
        @Override
        public void set(final Boolean state)
        {
            // Listeners are notified only on a real change, so a second set(true) in a row, or
            // reset on a flag that is already clear, fires nothing.
            if (this.flag != state)
            {
                this.flag = state;
                // The field is updated before firing, so listeners that ask isEnabled again during
                // the notification already see the new value.
                fireStateChanged();
            }
        }

        /** {@inheritDoc} */
        @Override
        public void reset()
        {
            set(false);
        }
    }

    /**
     * Create the action group.
     *
     * @param viewModel source of attribute values.
     * @param overlayModel overlay attribute selection.
     * @param overlayAttributeValues overlay attribute values.
     * @param selectionModel displayed slide.
     * @param attributesClient used for getting/setting attributes to the server
     * @param errorHandler displays server errors.
     * @param asyncService is an executor to perform async operations.
     * @param windowedViewContext provides the main window frame.
     * @return publicly defined action group.
     **/
    static ActionSet<AttributeAction> createActionGroup(
                                                               final StateSource<AttributeParameter> viewModel,
                                                               final StateSource<AttributeStateParameter> overlayModel,
                                                               final AttributeOverlayModel overlayAttributeValues,
                                                               final ValueSource2<DisplayedSlideDescription> selectionModel,
                                                               final AttributesApi attributesClient,
                                                               final ErrorHandler errorHandler,
                                                               final ActionExecutor asyncService,
                                                               final WindowedViewContext windowedViewContext)
    {
        /** Disposes of the created controls. */
        final ButtonFactory toggleOverlayControlsDisposer = new ButtonFactory();

        /** Disables the overlay dependent actions while set. */
        final OverlayToggleFlag toggleFlag = toggleOverlayControlsDisposer.track(new OverlayToggleFlag());

        /** Defines where updates to the overlay selected attribute values are stored. */
        final ParameterBinding selectOverlaysBinder =
            new ParameterBinding(AttributeStateParameter.selectedAttributes, overlayModel);

        // Built once and used twice: it is registered in the returned set and also handed to the
        // selection form. Choices made in the form therefore go through the same ParameterBinding
        // into the selectedAttributes parameter of overlayModel, just as a direct perform of
        // setOverlayAttributesAction would.
        final GenericActionGroup overlayAttributeSelection =
            new GenericActionGroup<>(setOverlayAttributesAction, selectOverlaysBinder);

        /** The action set. */
        final ActionSet<AttributeAction> attributeActions = new ActionSet<>(toggleOverlayControlsDisposer,
                                                                                                      new AttributeOverlayAction(
                                                                                                          overlayModel,
                                                                                                          overlayAttributeValues),
                                                                                                      new GenericActionGroup<>(
                                                                                                          updateAction,
                                                                                                          new AttributeUpdateHandler(
                                                                                                              viewModel,
                                                                                                              selectionModel,
                                                                                                              attributesClient,
                                                                                                              errorHandler,
                                                                                                              asyncService),
                                                                                                          new PermissionAction<AttributeParameter>(
                                                                                                              viewModel,
                                                                                                              AttributeParameter.PERMISSIONS)
                                                                                                          {
                                                                                                              // Replaces the permission check of PermissionAction
                                                                                                              // for the update action. The permission argument is
                                                                                                              // not consulted; instead the current PERMISSIONS
                                                                                                              // entry of viewModel is read on every call, so
                                                                                                              // enablement follows that entry as the view model's
                                                                                                              // state changes.
                                                                                                              @Override
                                                                                                              protected boolean isEnabled(final ActionContext<?> cx,
                                                                                                                                  final String permission)
                                                                                                              {
                                                                                                                  // Enabled only when the PERMISSIONS entry contains
                                                                                                                  // AttributesConstants.Permission.UPDATE; if UPDATE
                                                                                                                  // is not among them, attribute editing through
                                                                                                                  // updateAction stays disabled.
                                                                                                                  return this.stateSource.contains(AttributeParameter.PERMISSIONS,
                                                                                                                                         AttributesConstants.Permission.UPDATE);
                                                                                                              }
                                                                                                          }),
                                                                                                      new ActionBase<>(
                                                                                                          selectOverlayAttributesAction,
                                                                                                          new ActionFactoryProvider()
                                                                                                          {
                                                                                                              // A new Action2 is made on each createAction call.
                                                                                                              // Every instance closes over the same toggleFlag,
                                                                                                              // viewModel, overlayModel and
                                                                                                              // overlayAttributeSelection, so all of them share
                                                                                                              // one disabled state and one binding.
                                                                                                              @Override
                                                                                                              public Action2 createAction(final String save)
                                                                                                              {
                                                                                                                  return new Action2()
                                                                                                                  {
                                                                                                                      /** {@inheritDoc} */
                                                                                                                      @Override
                                                                                                                      public void run()
                                                                                                                          throws Exception
                                                                                                                      {
                                                                                                                          // The flag is raised before the form is created, so
                                                                                                                          // the select command is already reported as disabled
                                                                                                                          // when the form appears, and a second invocation
                                                                                                                          // through enabled-aware controls is blocked. The
                                                                                                                          // form is given the same flag so it can clear it
                                                                                                                          // with set(false) or reset; nothing else in this
                                                                                                                          // method clears it.
                                                                                                                          toggleFlag.set(true);

                                                                                                                          // open the selection form after disabling the bound actions.
                                                                                                                          new AttributeOverlayAttributesSelectionForm(
                                                                                                                              windowedViewContext.getFrame(),
                                                                                                                              viewModel,
                                                                                                                              overlayModel,
                                                                                                                              overlayAttributeSelection,
                                                                                                                              toggleFlag);
                                                                                                                      }
                                                                                                                  };
                                                                                                              }
                                                                                                          },
                                                                                                          toggleFlag),
                                                                                                      overlayAttributeSelection);

        // The returned set uses toggleOverlayControlsDisposer as its disposer. That is the same
        // ButtonFactory that tracks the toggle flag, so the flag is tied to this set, unlike the
        // static actionGroup, whose disposer is Destroyable.NONE.
        return attributeActions;
    }
}
