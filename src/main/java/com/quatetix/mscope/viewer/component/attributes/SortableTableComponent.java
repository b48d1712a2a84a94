/*
 * Panel that wraps a SortableTableModel in a JTable with a clickable header for sorting, cell-text
 * tooltips and a titled border. The constructor creates the model, which registers itself with the
 * view model, and initTable builds the table through EdtExecutor. A header click calls
 * sortByColumn on the model, which re-sorts the rows and fires a data change. destroy detaches the
 * JTable from the model and then destroys the model so it stops listening.
 */
package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.ObjectParameterSpec;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeelColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Creates a sortable table component using a SortableTableModel.
 **/
class SortableTableComponent extends JPanel implements Destroyable
{
    /** The title to put on the table when it is displayed. */
    private final String title;

    /** The table model used by this table component. */
    private final SortableTableModel tableModel;

    /** Table used to display model. */
    private JTable table;

    /**
     * title goes into the border, and model chooses which attribute set the rows are read from.
     */
    public SortableTableComponent(final String title,
                                  final ObjectParameterSpec.Entry<String, String, AttributeParameter> model,
                                  final AttributeViewModel viewModel,
                                  final ActionGroup<NamedValue> updateAction)
    {
        this.title = title;
        // The model is created before initTable so the table built there has a model to wrap.
        tableModel = new SortableTableModel(model, viewModel, updateAction);
        initTable();
    }

    /** {@inheritDoc} */
    @Override
    public void destroy()
    {
        // table is only assigned once the initTable runnable has run, so it may still be null
        // here.
        if (table != null)
        {
            // Swapping in an empty DefaultTableModel detaches the JTable from the sortable model
            // before that model drops its listener and clears its rows.
            table.setModel(new DefaultTableModel());
        }
        tableModel.destroy();

    }

    public void initTable()
    {

        EdtExecutor.runOnEdt(new Runnable()
            {
                /** {@inheritDoc} */
                @Override
                public void run()
                {
                    table = new JTable(tableModel)
                        {
                            /** {@inheritDoc} */
                            @Override
                            public String getToolTipText(final MouseEvent e)
                            {
                                final int rowPoint = rowAtPoint(e.getPoint());
                                final int colPoint = columnAtPoint(e.getPoint());

                                String val = "";
                                // rowAtPoint returns -1 below the last row or outside the table,
                                // and the tooltip is then the empty string; otherwise it is the
                                // hovered cell's value as text.
                                if (rowPoint > -1)
                                {
                                    val = getValueAt(rowPoint, colPoint).toString();
                                }
                                return val;
                            }
                        };

                    // Clicking the header of the column already sorted flips the order. Clicking
                    // another column switches to that column and keeps the current direction, as
                    // sortByColumn does.
                    final MouseAdapter listMouseListener = new MouseAdapter()
                        {
                            /** {@inheritDoc} */
                            @Override
                            public void mouseClicked(final MouseEvent evt)
                            {
                                final int col = table.getTableHeader().columnAtPoint(evt.getPoint());
                                tableModel.sortByColumn(col);
                            }
                        };

                    table.getTableHeader().addMouseListener(listMouseListener);
                    table.setBackground(Color.WHITE);
                    table.setBorder(BorderFactory.createEmptyBorder());
                    table.setGridColor(Color.WHITE);
                    // The grid is switched off and then only horizontal lines are switched back
                    // on. They are drawn in the light grey set just below, which replaces the
                    // white set just above.
                    table.setShowGrid(false);
                    table.setShowHorizontalLines(true);
                    table.setGridColor(Color.LIGHT_GRAY);
                    table.setIntercellSpacing(new Dimension(5, 2));
                    table.setSelectionBackground(LookAndFeelColors.SELECTION_BACKGROUND);
                    table.setSelectionForeground(LookAndFeelColors.SELECTION_FOREGROUND);
                    // Selection starts fully off; setCellSelection can turn cell selection back on
                    // afterwards.
                    table.setCellSelectionEnabled(false);

                    table.setDragEnabled(false);
                    table.setRowSelectionAllowed(false);
                    table.setColumnSelectionAllowed(false);

                    // In a vertical box layout, the header is added to the panel by hand above the
                    // scroll pane.
                    setLayout(new BoxLayout(SortableTableComponent.this, BoxLayout.Y_AXIS));
                    add(table.getTableHeader());
                    final JScrollPane scrollPane = new JScrollPane(table);
                    scrollPane.setBorder(BorderFactory.createEmptyBorder());
                    scrollPane.setBackground(Color.WHITE);

                    add(scrollPane);
                    setBorder(BorderFactory.createTitledBorder(title));
                }
            });
    }

    /**
     * @param selectable true if the metadata table should allow cell selection
     */
    public void setCellSelection(final boolean selectable)
    {
        // Needs the table from initTable to exist, so it relies on that runnable having run first.
        // Passing true overrides the disabled default set there.
        table.setCellSelectionEnabled(selectable);
    }

}
