package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.ObjectParameterSpec;
import viewer.display.Messages;
import viewer.display.Pair;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model of metadata that can be sorted on a column.
 *
 */

class SortableTableModel extends AbstractTableModel implements Destroyable, ModelEventHandler
{
    /** Table Column headers */
    private final String[] columnNames =
        { Messages.get("attributes.name", new Object[0]), Messages.get("attributes.value", new Object[0]) };

    /**
     * The view model that models attributes to be used. Can be either image or user-created
     * attributes.
     */
    private final AttributeViewModel viewModel;
    /** The Attribute source to be used (image or user-created). */
    private final ObjectParameterSpec.Entry<String, String, AttributeParameter> parameter;

    /** Control to edit the values. */
    private final ActionGroup<NamedValue> updateAction;

    /** The name/value rows of the table. */
    private final List<Pair<String, String>> elements = new LinkedList<Pair<String, String>>();
    /** Column index to sort data by. */
    private int sortColumn = 0;
    /** If true, sort in ascending order. */
    private boolean ascendingSort = true;
    /** Sort rows by column value. */
    private Comparator<Pair<String, String>> sorter = null;

    /**
     * Create a model capable of initializing fresh metadata values and listening for changes.
     *
     * @param model Model containing metadata values.
     * @param viewModel source of the attribute values.
     * @param updateAction for editing values in the view.
     */
    SortableTableModel(final ObjectParameterSpec.Entry<String, String, AttributeParameter> model,
                       final AttributeViewModel viewModel,
                       final ActionGroup<NamedValue> updateAction)
    {
        // The listener is registered before the first load, so a change arriving during
        // construction triggers a reload.
        parameter = model;
        this.viewModel = viewModel;
        this.updateAction = updateAction;
        viewModel.addListener(this);
        reload();
    }

    /** {@inheritDoc} */
    @Override
    public void destroy()
    {
        viewModel.removeListener(this);
        elements.clear();
    }

    /**
     * Sort the model data according to the column clicked.
     *
     * @param col the column to sort on
     */
    void sortByColumn(final int col)
    {
        // The same column toggles the direction, while a new column keeps the current direction.
        // For example, ascending on column 0 then a click on column 1 gives column 1 ascending; a
        // second click on column 1 gives descending.
        if (col == sortColumn)
        {
            ascendingSort = !ascendingSort;
        }
        else
        {
            sortColumn = col;
        }

        // The comparator reads sortColumn and ascendingSort each time it compares, rather than
        // copying them.
        sorter = new Comparator()
            {
                /**
                 * Sort based on attribute column.
                 *
                 * @param p1 first row.
                 * @param p2 second row.
                 * @return 0 if equal, otherwise non-zero.
                 */
                public int compareElements(final Pair<String, String> p1, final Pair<String, String> p2)
                {
                    if (sortColumn == 0)
                    {
                        // Multiplying by -1 reverses the order. Names and values must be non-null
                        // to be compared.
                        return p1.first.compareTo(p2.first) * (ascendingSort ? 1 : -1);
                    }
                    else if (sortColumn == 1)
                    {
                        return p1.second.compareTo(p2.second) * (ascendingSort ? 1 : -1);
                    }
                    // Other column indexes compare as equal, and Collections.sort is stable, so
                    // the current row order is kept.
                    return 0;
                }

                /** {@inheritDoc} */
                @Override
                public int compare(final Object o1, final Object o2)
                {
                    return compareElements((Pair<String, String>)o1, (Pair<String, String>)o2);
                }
            };
        applySort();
        fireTableDataChanged();
    }

    /**
     * Reload the rows from the view model.
     */
    private void reload()
    {
        // Rows are rebuilt from scratch and then sorted by the last chosen column. Before any
        // header click, the source order is kept.
        elements.clear();
        for (final Iterator<Pair<String, String>> iter = viewModel.getAttributes(parameter).iterator(); iter.hasNext();)
        {
            elements.add(iter.next());
        }
        applySort();
    }

    /** Sort rows by column value. */
    private void applySort()
    {
        // sorter stays null until the first call to sortByColumn.
        if (sorter != null)
        {
            Collections.sort(elements, sorter);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getRowCount()
    {
        return elements.size();
    }

    /** {@inheritDoc} */
    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     * Get the name of the column at the specified index
     *
     * @param index the column index
     * @return the name
     */
    @Override
    public String getColumnName(final int index)
    {
        return index < columnNames.length ? columnNames[index] : super.getColumnName(index);
    }

    /** {@inheritDoc} */
    @Override
    public Object getValueAt(final int row, final int column)
    {
        final Pair<String, String> element = elements.get(row);
        // Any column other than 0 returns the value.
        return column == 0 ? element.first : element.second;
    }

    /**
     * Determine if the input field (value) is editable by the user.
     *
     * @param row the display row from which to fetch the image attributes
     * @param col the column index that has been selected to be modified
     * @return true if the column index corresponds to the value and the attribute is editable,
     *         false otherwise
     */
    @Override
    public boolean isCellEditable(final int row, final int col)
    {
        // Only the value column is editable, and only when the view model allows editing that name
        // for this parameter and the update action is enabled for "user".
        return col == 1
               && viewModel.isEditable(elements.get(row).first, parameter)
               && updateAction.isEnabled("user");
    }

    /**
     * Modify the metadata value of the selected attribute.
     *
     * @param aValue the updated attribute value
     * @param row the row in the display from which to replace the attribute
     * @param col the column selected to be updated
     */
    @Override
    public void setValueAt(final Object aValue, final int row, final int col)
    {
        // The editable check is repeated so an edit is sent only while it is still allowed. The
        // row itself is not changed here. The new value appears only after the view model reports
        // a change and reload runs.
        if (isCellEditable(row, col))
        {
            updateAction.perform(new ImmutableNameValuePair(getValueAt(row, 0).toString(), aValue.toString()),
                                                             "user");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void modelChanged(final ModelEvent2 event)
    {
        // Any model event reloads and re-sorts the whole table.
        reload();
        fireTableDataChanged();
    }
}
