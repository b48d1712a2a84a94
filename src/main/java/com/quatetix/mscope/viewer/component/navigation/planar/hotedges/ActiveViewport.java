package com.quatetix.mscope.viewer.component.navigation.planar.hotedges;

import viewer.display.Cell;
import viewer.display.ChangeListener3;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.basic.ViewportModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether a cell of the viewer is the active viewport (the one the user works in), for the hot edges that pan
 * only the active viewport.
 */
class ActiveViewport implements ViewportModel, Destroyable
{
    private final Cell cell;
    private final ObservableValue<Cell> activeCell;
    private final List<ChangeListener3<ViewportModel>> listeners =
        new CopyOnWriteArrayList<ChangeListener3<ViewportModel>>();

    private final ValueListener<Cell> activeListener = new ValueListener<Cell>()
    {
        @Override
        public void valueChanged( ObservableValue<Cell> source, Cell value )
        {
            for( ChangeListener3<ViewportModel> listener : listeners )
            {
                listener.onChange( ActiveViewport.this );
            }
        }
    };

    /**
     * @param cell the cell of the viewport
     */
    ActiveViewport( Cell cell )
    {
        this.cell = cell;
        this.activeCell = cell.getViewer().getWindowContext();
        activeCell.addListener( activeListener );
    }

    @Override
    public boolean isActive()
    {
        return activeCell.getValue() == cell;
    }

    @Override
    public void addListener( ChangeListener3<ViewportModel> listener )
    {
        listeners.add( listener );
    }

    @Override
    public void removeListener( ChangeListener3<ViewportModel> listener )
    {
        listeners.remove( listener );
    }

    @Override
    public void destroy()
    {
        activeCell.removeListener( activeListener );
        listeners.clear();
    }
}
