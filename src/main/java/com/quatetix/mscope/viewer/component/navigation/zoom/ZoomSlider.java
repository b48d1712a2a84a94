package com.quatetix.mscope.viewer.component.navigation.zoom;

import viewer.display.ChangeListener3;
import viewer.display.Pair;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The zoom slider of the navigation tool, labelled with the zoom levels of the image. A value chosen on the
 * slider zooms the display to its magnification.
 */
class ZoomSlider extends JSlider implements Destroyable
{
    private final ZoomSliderModel zoomModel;
    private final ZoomSliderDescriptor descriptor;
    private final ActionGroup<Double> zoomTo;

    private ChangeListener3<ZoomLevelProvider> levelListener = new ChangeListener3<ZoomLevelProvider>()
    {
        @Override
        public void onChange(ZoomLevelProvider source)
        {
            EdtExecutor.runOnEdt(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLabels();
                }
            });
        }
    };

    private ChangeListener valueListener = new ChangeListener()
    {
        @Override
        public void stateChanged(ChangeEvent event)
        {
            if (event instanceof ZoomSliderChangeEvent
                && ((ZoomSliderChangeEvent) event).getType() == ZoomSliderChangeEvent.EventType.DOWNWARD_CHANGE)
            {
                zoomTo.perform(descriptor.toResolution(zoomModel.getValue()), "user");
            }
        }
    };

    /**
     * @param model the slider model
     * @param descriptor the mapping of the slider values
     * @param zoomTo zooms the display to a magnification
     */
    ZoomSlider(ZoomSliderModel model, ZoomSliderDescriptor descriptor, ActionGroup<Double> zoomTo)
    {
        super(model);
        this.zoomModel = model;
        this.descriptor = descriptor;
        this.zoomTo = zoomTo;
        setOrientation(descriptor.isVertical() ? VERTICAL : HORIZONTAL);
        setOpaque(false);
        setPaintLabels(true);
        model.addChangeListener(valueListener);
        model.registerViewListener(levelListener);
        refreshLabels();
    }

    private void refreshLabels()
    {
        Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        for (Pair<Integer, String> level : zoomModel.getLevelLabels())
        {
            labels.put(level.first, new JLabel(level.second));
        }
        setLabelTable(labels.isEmpty() ? null : labels);
        repaint();
    }

    @Override
    public void destroy()
    {
        zoomModel.removeChangeListener(valueListener);
        zoomModel.removeViewListener(levelListener);
        valueListener = null;
        levelListener = null;
    }
}
