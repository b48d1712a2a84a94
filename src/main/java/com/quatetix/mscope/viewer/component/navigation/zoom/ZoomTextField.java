package com.quatetix.mscope.viewer.component.navigation.zoom;

import viewer.display.ImageLayer;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * The magnification field of the navigation tool: shows the magnification of the display as its zoom level names
 * it ("20X" for a slide with an optical magnification, "25%" for one without), and zooms to a magnification typed in
 * that unit and confirmed with Enter.
 */
class ZoomTextField extends JTextField implements Destroyable
{
    private static final Pattern NUMBER = Pattern.compile("\\s*(\\d+(?:[.,]\\d+)?)\\s*[xX\u00d7%]?\\s*(?:DIG)?\\s*");

    private final ActionGroup<Double> zoomTo;
    private final ParameterModel<NavigationParameter> navigation;

    private ParameterListener<NavigationParameter> zoomListener = new ParameterListener<NavigationParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<NavigationParameter> model, ParameterChange<NavigationParameter> change)
        {
            if (change.contains(NavigationParameter.VIRTUAL_LAYER_PARAMETER))
            {
                refresh();
            }
        }
    };

    private final ActionListener enterListener = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Double magnification = parse(getText());
            if (magnification != null && zoomTo.isEnabled("user"))
            {
                zoomTo.perform(magnification, "user");
            }
            refresh();
        }
    };

    /**
     * @param zoomTo zooms the display to a magnification
     * @param navigation the navigation state of the display
     */
    ZoomTextField(ActionGroup<Double> zoomTo, ParameterModel<NavigationParameter> navigation)
    {
        super(6);
        this.zoomTo = zoomTo;
        this.navigation = navigation;
        setHorizontalAlignment(CENTER);
        navigation.addListener(zoomListener);
        addActionListener(enterListener);
        refresh();
    }

    /**
     * @param text the text typed in, such as "20", "2.5x", "40 X", "25%" or "80X DIG"
     * @return the magnification, or null when the text is none
     */
    static Double parse(String text)
    {
        Matcher matcher = NUMBER.matcher(text);
        if (!matcher.matches())
        {
            return null;
        }
        double value = Double.parseDouble(matcher.group(1).replace(',', '.'));
        return value > 0 ? value : null;
    }

    private void refresh()
    {
        ImageLayer layer = navigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        final String text = layer.getZoom().getName();
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                setText(text);
            }
        });
    }

    @Override
    public void destroy()
    {
        navigation.removeListener(zoomListener);
        removeActionListener(enterListener);
        zoomListener = null;
    }
}
