package com.quatetix.mscope.viewer.component;

import com.quatetix.mscope.common.ActionResult;

/**
 * The per-display part of a component that works on the component's parameter models.
 */
public interface ManagedContract<EDP extends Enum<EDP>, ASDP extends Enum<ASDP>, MASDP extends Enum<MASDP>,
        DSDP extends Enum<DSDP>, MDSDP extends Enum<MDSDP>> extends ViewComponent {

    /** The result of a task or named task that the part does not handle. */
    ActionResult NO_RESULT = ActionResult.NONE;
}
