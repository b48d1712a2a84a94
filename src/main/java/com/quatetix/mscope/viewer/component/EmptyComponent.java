package com.quatetix.mscope.viewer.component;

import viewer.display.Cell;

/**
 * Placeholder {@link BaseComponent} that provides no view component for any cell.
 */
public class EmptyComponent extends BaseComponent {

    /**
     * Constructor.
     * @param factory the factory
     */
    public EmptyComponent(ComponentFactory factory) {
        super(factory);
    }

    @Override
    protected final ComponentHandler buildComponent(Cell cell) {
        // Every cell gets NO_COMPONENT, so this component never places a view in any cell.
        return ComponentHandler.NO_COMPONENT;
    }

}
