package com.quatetix.mscope.viewer.component;

import viewer.display.Cell;

import com.quatetix.mscope.common.ActionResult;

/**
 * Viewer component that provides a handler per {@link Cell} along with its layout and options state.
 */
public interface ViewerComponent extends ActionResult, LayoutOptions {

    /** placeholder string for components that do not provide IDs **/
    String EMPTY_ID = null;

    /**
     * Implementation of {@code ViewerComponent} that represents the absence of a viewer component.
     * The {@link #deactivate()}, {@link #onRelease()} and {@code setXX()} methods do nothing in this type.
     */
    ViewerComponent NONE = new ViewerComponent() {
        // Shared placeholder for when there is no component; it has no id, empty states, and
        // ignores every setter and lifecycle call.
        @Override
        public ComponentHandler getStyle(Cell cell) {
            // No cell ever gets a view from this placeholder.
            return ComponentHandler.NO_COMPONENT;
        }

        @Override
        public String getId() {
            // EMPTY_ID is null, so callers must handle a null id.
            return EMPTY_ID;
        }

        @Override
        public String getName() {
            return "nocomponent";
        }

        @Override
        public String getDescription() {
            return "No component";
        }

        @Override
        public void onActivate() {
            // no-op
        }

        @Override
        public void onRelease() {
            // no-op
        }

        @Override
        public ApplicationState getLayout() {
            // Saving the placeholder always gives the EMPTY layout.
            return ApplicationState.EMPTY;
        }

        @Override
        public MediaState getOptions() {
            // Saving the placeholder always gives the EMPTY options.
            return MediaState.EMPTY;
        }

        @Override
        public void setLayout(ApplicationState layout) {
          // no-op
        }

        @Override
        public void setOptions(MediaState options) {
            // no-op
        }

        @Override
        public void deactivate() {
            // no-op
        }

    };

    /**
     * Returns the {@code ComponentHandler} for this viewer component using the provided {@code Cell}.
     * @param cell the cell that will hold this component
     * @return the handler
     */
    ComponentHandler getStyle(Cell cell);

    /**
     * Returns the unique identifier for this component, or {@linkplain #EMPTY_ID} for components that
     * do not provide one.
     * @return the id
     */
    String getId();

    /**
     * Returns the layout state of this component.
     * @return the layout
     */
    ApplicationState getLayout();

    /**
     * Returns the options state of this component.
     * @return the options
     */
    MediaState getOptions();

    /**
     * Applies the provided layout state.
     * @param layout the layout
     */
    void setLayout(ApplicationState layout);

    /**
     * Applies the provided options state.
     * @param options the options
     */
    void setOptions(MediaState options);

}
