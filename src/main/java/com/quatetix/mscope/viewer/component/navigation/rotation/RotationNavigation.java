package com.quatetix.mscope.viewer.component.navigation.rotation;

import viewer.display.Action2;
import viewer.display.ActionSet;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.View;
import com.quatetix.mscope.commonviewer.common.view.buttons.RepeatingActionNoParamButton;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The rotation part of the navigation tool: the rotation of the image in degrees, between the buttons that turn
 * it one step clockwise and counter-clockwise (held, they keep turning).
 */
public class RotationNavigation implements View, Destroyable
{
    private final ParameterModel<NavigationParameter> navigation;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel angle = new JLabel("", SwingConstants.CENTER);
    private final RepeatingActionNoParamButton increase;
    private final RepeatingActionNoParamButton decrease;

    private ParameterListener<NavigationParameter> rotationListener = new ParameterListener<NavigationParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<NavigationParameter> model, ParameterChange<NavigationParameter> change)
        {
            if (change.contains(NavigationParameter.ROTATION_PARAMETER))
            {
                refresh();
            }
        }
    };

    /**
     * @param navigation the navigation state of the active display
     * @param actions the navigation actions of the active display
     */
    public RotationNavigation(ParameterModel<NavigationParameter> navigation, ActionSet<NavigationAction> actions)
    {
        this.navigation = navigation;
        this.increase = button(actions.getAction(NavigationAction.ROTATION_INCR_ACTION), "\u21bb");
        this.decrease = button(actions.getAction(NavigationAction.ROTATION_DECR_ACTION), "\u21ba");
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                panel.setOpaque(false);
                panel.add(increase, BorderLayout.NORTH);
                panel.add(angle, BorderLayout.CENTER);
                panel.add(decrease, BorderLayout.SOUTH);
            }
        });
        navigation.addListener(rotationListener);
        refresh();
    }

    private static RepeatingActionNoParamButton button(Action2 action, String text)
    {
        RepeatingActionNoParamButton button = new RepeatingActionNoParamButton(action, 500, 150);
        button.setText(text);
        return button;
    }

    /**
     * @param rotation a rotation
     * @return its angle in whole degrees, 0 to 359
     */
    static String degrees(MediaSource rotation)
    {
        long degrees = Math.round(Math.toDegrees(rotation.radians)) % 360;
        return (degrees < 0 ? degrees + 360 : degrees) + "\u00b0";
    }

    private void refresh()
    {
        final String text = degrees(navigation.get(NavigationParameter.ROTATION_PARAMETER));
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                angle.setText(text);
            }
        });
    }

    @Override
    public JComponent getComponent()
    {
        return panel;
    }

    @Override
    public void destroy()
    {
        navigation.removeListener(rotationListener);
        rotationListener = null;
        increase.destroy();
        decrease.destroy();
    }
}
