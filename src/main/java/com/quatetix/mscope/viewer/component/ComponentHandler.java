package com.quatetix.mscope.viewer.component;

import viewer.display.ImageDisplayContext;

import com.quatetix.mscope.common.ActionResult;

/**
 *  A component that can be activated and deactivated and provides a view component for a display.
 */
public interface ComponentHandler extends ActionResult, Activatable
{
    /**
     * Shared null object. BaseComponent compares against it by reference, so this must stay the
     * single instance. It yields ViewComponent.NO_COMPONENT, and activation and deactivation do
     * nothing.
     */
    ComponentHandler NO_COMPONENT = new ComponentHandler()
    {
        @Override
        public ViewComponent handle(ImageDisplayContext display)
        {
            return ViewComponent.NO_COMPONENT;
        }

        @Override
        public String getName()
        {
            return "nocomponent";
        }

        @Override
        public String getDescription()
        {
            return "No component";
        }

        @Override
        public void onActivate()
        {
            // no op
        }

        @Override
        public void deactivate()
        {
            // no op
        }
    };

    ViewComponent handle(ImageDisplayContext display);
}
