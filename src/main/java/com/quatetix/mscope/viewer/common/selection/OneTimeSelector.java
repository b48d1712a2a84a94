/*
 * Lets at most one rectangle selection run at a time on a page. trySelect claims an atomic flag
 * and starts the selection, and the selection's listener clears the flag once the selection is no
 * longer ongoing, with change notices on both transitions. getValue exposes the flag.
 */
package com.quatetix.mscope.viewer.common.selection;

import viewer.display.BaseModel;
import viewer.display.ChangeListener4;
import viewer.display.Page;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import java.util.concurrent.atomic.AtomicBoolean;

public class OneTimeSelector extends BaseModel implements SelectionContext
{
    private final Page display;
    private final AtomicBoolean selecting = new AtomicBoolean(false);

    public OneTimeSelector(final Page display)
    {
        this.display = display;
    }

    @Override
    public boolean trySelect(final ActionGroup<Bounds> handler, SelectionModifier... mod)
    {
        // getAndSet returns the old flag, so only the caller that found it false starts a
        // selection; any other caller, concurrent or later, gets false until the flag is cleared.
        boolean selected = !selecting.getAndSet(true);

        if (selected)
        {
            notifyChanged();

            Selector.startSelectionWithModifier(handler,
                         ModifierSet.Modifier.NO_MODIFIER, new ChangeListener4<ObservableSelection, Bounds>()
            {
                @Override
                public void changed(ObservableSelection p, Bounds i)
                {
                    // Updates while dragging leave the flag set; only a change that reports the
                    // selection as not ongoing releases it for the next trySelect.
                    if (!p.isOngoing())
                    {
                        selecting.set(false);
                        notifyChanged();
                    }
                }
            }, display, display.getWindowState().getViewer(),
                    mod);
        }

        return selected;
    }


    
    public Boolean getSelecting()
    {
        return selecting.get();
    }


    @Override
    public Object getValue()
    {
        return getSelecting();
    }
}
