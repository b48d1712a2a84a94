package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterStore;
import viewer.display.ParameterTransaction;

import com.quatetix.mscope.viewer.component.ParameterCodec;

/**
 * Saves the viewer-wide navigation parameters in the viewer state: one byte, whether the microscope mode is on.
 */
class GlobalNavigationCodec implements ParameterCodec<GlobalNavigationParameter>
{
    @Override
    public int version()
    {
        return 1;
    }

    @Override
    public byte[] save(ParameterModel<GlobalNavigationParameter> model)
    {
        return new byte[] {(byte) (model.get(GlobalNavigationParameter.INVERT_DIRECTION) ? 1 : 0)};
    }

    @Override
    public void restore(byte[] data, ParameterStore<GlobalNavigationParameter> target)
    {
        if (data.length != 1 || (data[0] != 0 && data[0] != 1))
        {
            throw new IllegalArgumentException("Not a saved navigation mode: " + data.length + " bytes");
        }
        final boolean microscopeMode = data[0] == 1;
        target.update(new ParameterTransaction<GlobalNavigationParameter>()
        {
            @Override
            public void apply(ParameterEditor<GlobalNavigationParameter> editor)
            {
                editor.set(GlobalNavigationParameter.INVERT_DIRECTION, microscopeMode);
            }
        });
    }
}
