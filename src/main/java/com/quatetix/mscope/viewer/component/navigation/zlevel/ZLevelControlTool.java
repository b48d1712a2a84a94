/*
 * Shows a vertical slider with one tick per resolution level of the view model, and stays hidden
 * unless there is more than one level. Model events drive it: COMPLETE rebuilds the slider,
 * INCOMPLETE or RESET clears it, and CHANGED moves the knob to the current level. Changes of the
 * action's state also trigger a resync of the slider's enabled state and position. When the user
 * moves the knob, the position is looked up in zLevels and the matching Resolution is passed to
 * goToLevelAction with "user". Updates made by the code set isSlideChanging so they are not sent
 * back as user requests.
 */
package com.quatetix.mscope.viewer.component.navigation.zlevel;

import viewer.display.ChangeListener3;
import viewer.display.ObserverAdapter;
import viewer.display.Resolution;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * A Z-level slider for the canvas view
 * The controll is hidden whenever the number of available levels is 1 or fewer
 */
public class ZLevelControlTool
    extends JComponent
    implements Destroyable, ModelEventHandler
{
    private static final Logger logger =
        Logger.getLogger(ZLevelControlTool.class);

    /**
     * The zoom control viewer model
     */
    private final ZLevelControlViewModel zLevelControlViewModel;

    /**
     * Action to change the current zoom level
     */
    private final ActionGroup<Resolution> goToLevelAction;

    /**
     * The slider control to select a virtual level
     */
    private JSlider zLevelSlider;

    /**
     * Mapping integer slider position to it's label
     */
    private final Hashtable<Integer, JLabel> sliderLabels =
        new Hashtable<Integer, JLabel>();

    /**
     * Maps slider position to level. fillLabels refills it together with zLevelsRev and
     * sliderLabels, so all three stay in step.
     */
    private final Map<Integer, Resolution> zLevels =
        new TreeMap<Integer, Resolution>();
    /**
     * Reverse lookup from level to slider position, keyed through Resolution's equals and
     * hashCode.
     */
    private final Map<Resolution, Integer> zLevelsRev =
        new HashMap<Resolution, Integer>();

    /**
     * Listener to handle clicks on the slider
     */
    private javax.swing.event.ChangeListener zLevelChangeListener;

    /**
     * True if the slider is changing
     */
    private boolean isSlideChanging = false;

    /**
     * Public constructor
     *
     * @param zLevelControlViewModel
     */
    public ZLevelControlTool(
        final ZLevelControlViewModel zLevelControlViewModel,
        final ActionGroup<Resolution> goToLevelAction
    )
    {
        this.zLevelControlViewModel = zLevelControlViewModel;
        this.goToLevelAction = goToLevelAction;

        // Registers with the model before the first refresh is queued, so model events after
        // construction are also seen.
        this.zLevelControlViewModel.addListener(this);
        this.goToLevelAction.addListener(actionObserver);

        // The first build is deferred to the event thread rather than done inside the constructor.
        scheduleRefresh();
    }

    @Override
    public void destroy()
    {
        this.goToLevelAction.removeListener(actionObserver);
        actionObserver = null;

        zLevelControlViewModel.removeListener(this);
    }

    /**
     * Execute a call to refreshSlider() later on the proper thread
     */
    private void scheduleRefresh()
    {
        EdtExecutor.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Hidden first; buildSlider makes the component visible again only when there are
                // at least two levels.
                setVisible(false);
                if (zLevelControlViewModel.getLevelCount() > 1)
                {
                    refreshSlider();
                    syncSelection();
                }
            }
        });
    }

    /*
     * Start the slider with the given model
     */
    private void buildSlider()
    {
        setOpaque(false);
        setVisible(true);

        // clear any previous events
        if (zLevelSlider != null)
        {
            // Detaches the reused listener from the old slider before it is discarded.
            zLevelSlider.removeChangeListener(zLevelChangeListener);
        }

        // nuke all children of this component
        removeAll();

        // create a new slider
        zLevelSlider = new JSlider();
        zLevelSlider.setOpaque(false);
        zLevelSlider.setOrientation(JSlider.VERTICAL);
        // Positions run from 0 to count-1; for example, 4 levels give positions 0 to 3. Inverting
        // a vertical slider puts position 0 at the top.
        zLevelSlider.setMinimum(0);
        zLevelSlider.setMaximum(zLevelControlViewModel.getLevelCount() - 1);
        zLevelSlider.setExtent(1);
        zLevelSlider.setInverted(true);
        zLevelSlider.setMajorTickSpacing(1);
        zLevelSlider.setMinorTickSpacing(0);
        zLevelSlider.setPaintLabels(true);
        zLevelSlider.setSnapToTicks(true);
        zLevelSlider.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 5));

        // build slider label model
        fillLabels();
        Integer currentLevel = zLevelsRev.get(zLevelControlViewModel.getCurrentLevel());
        // Falls back to the slider maximum when the current level is not in the map. The value is
        // set before the listener is attached at 331, so this initial value does not call
        // goToLevel.
        zLevelSlider.setValue(currentLevel != null ? currentLevel : zLevelSlider.getMaximum());
        zLevelSlider.setLabelTable(sliderLabels);

        // Created once and reused across rebuilds.
        if (zLevelChangeListener == null)
        {
            zLevelChangeListener = new SliderChangeListener();
        }

        zLevelSlider.addChangeListener(zLevelChangeListener);

        // add the slider to the component
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(zLevelSlider);

        // center the model of the slider
        zLevelSlider.setAlignmentX(0.5f);
        zLevelSlider.setAlignmentY(0.5f);
    }

    /*
     * Remove the slider from it's parent component
     */
    private void removeSlider()
    {
        if (zLevelSlider != null)
        {
            zLevelSlider.removeChangeListener(zLevelChangeListener);
            setVisible(false);
            remove(zLevelSlider);
            zLevelSlider = null;
        }
    }

    @Override
    public Dimension getMinimumSize()
    {
        if (zLevelSlider != null)
        {
            return zLevelSlider.getMinimumSize();
        }

        return super.getMinimumSize();
    }

    @Override
    public Dimension getPreferredSize()
    {
        // With no labels, which is the case before the first fill or after clearSlider, the
        // component asks for no space in its layout.
        if (sliderLabels.isEmpty())
        {
            return new Dimension(0, 0);
        }

        return super.getPreferredSize();
    }

    /*
     * Associate labels with units of the slider
     */
    private void fillLabels()
    {
        // Positions follow the iteration order of getLevels; for example, levels A, B, C give
        // positions 0, 1, 2, each labelled with getLabel(). If a level appears twice, zLevelsRev
        // keeps the later position.
        sliderLabels.clear();
        zLevels.clear();
        zLevelsRev.clear();

        int i = 0;
        for (Resolution level : zLevelControlViewModel.getLevels())
        {
            sliderLabels.put(i, new JLabel(level.getLabel()));
            zLevels.put(i, level);
            zLevelsRev.put(level, i);
            i++;
        }
    }

    // listen to changes on the slider from the user
    private class SliderChangeListener
        implements javax.swing.event.ChangeListener
    {
        /*
         * If the ChangeEvent has a slider, and is not currently changing
         * then request a model change
         */
        @Override
        public void stateChanged(ChangeEvent e)
        {
            // The listener is only attached to JSlider instances, so the cast holds.
            JSlider slider = (JSlider) e.getSource();

            // Skips intermediate drag events and changes made through setSliderValue, so only a
            // settled user choice becomes a request.
            if (
                !slider.getValueIsAdjusting() &&
                !isSlideChanging
            )
            {
                int changePosition = slider.getValue();
                goToLevel(changePosition);
            }
        }
    }

    private void goToLevel(int changePosition)
    {
        // Null when the position is not mapped, for example after clearSlider emptied the maps; no
        // action is performed then.
        Resolution zLevel = zLevels.get(changePosition);
        if (zLevel != null)
        {
            goToLevelAction.perform(zLevel, "user");
        }
    }

    private void clearSlider()
    {
        if (zLevelSlider != null)
        {
            zLevelSlider.removeChangeListener(zLevelChangeListener);
        }
        else
        {
            logger.debug("zLevelSlider is null!");
        }

        // The slider reference is kept but removed from the component, and the emptied maps make
        // goToLevel and syncSelection find nothing.
        removeAll();
        sliderLabels.clear();
        zLevels.clear();
        zLevelsRev.clear();
    }

    private void syncSelection()
    {
        if (zLevelSlider != null)
        {
            // Passes the action's enabled state for "user" to the slider through
            // EdtExecutor.applyState.
            EdtExecutor.applyState(
                zLevelSlider,
                goToLevelAction.isEnabled("user")
            );
            // The knob moves only if the model's current level has a position in the map.
            Integer i= zLevelsRev.get(zLevelControlViewModel.getCurrentLevel());
            if (i != null)
            {
                setSliderValue(zLevelSlider, i);
            }
        }
    }

    private void setSliderValue(JSlider slider, int curZLevel)
    {
        // setValue fires change events synchronously, so the flag is already set when stateChanged
        // runs and makes it ignore this change. Equal values are skipped entirely.
        if (slider != null && slider.getValue() != curZLevel)
        {
            isSlideChanging = true;
            slider.setValue(curZLevel);
            isSlideChanging = false;
        }
    }

    /*
     * Build the slider when more than one level is available, otherwise remove it.
     */
    private void refreshSlider()
    {
        if (zLevelControlViewModel.getLevelCount() > 1)
        {
            buildSlider();
        }
        else
        {
            removeSlider();
        }
    }

    @Override
    public void modelChanged(ModelEvent2 event)
    {
        // The three checks are independent, so an event matching several types runs sync, clear,
        // then rebuild in that order.
        if (event.matches(NewModelChangeEventType.CHANGED))
        {
            syncSelection();
        }
        if (event.matches(
            NewModelChangeEventType.INCOMPLETE,
            NewModelChangeEventType.RESET
        ))
        {
            clearSlider();
        }
        if (event.matches(NewModelChangeEventType.COMPLETE))
        {
            refreshSlider();
        }
    }

    /**
     * Field initializers run before the constructor body, so this observer is non-null when it is
     * added to goToLevelAction. Every state change of the action resyncs the enabled state and the
     * knob position.
     */
    private ChangeListener3<ActionState> actionObserver =
        new ObserverAdapter()
        {
            protected void onState(ActionState value)
            {
                syncSelection();
            }

            @Override
            protected void handleChange(Object value)
            {
                onState((ActionState) value);
            }
        };
}
