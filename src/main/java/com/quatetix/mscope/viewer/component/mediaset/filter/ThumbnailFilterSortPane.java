package com.quatetix.mscope.viewer.component.mediaset.filter;

import viewer.display.ActionLookup;
import viewer.display.MediaSetHolder;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The controls that filter and sort the items of a media set view: a filter text, a sort order, a button that
 * clears both, and the number of items of the media set. The controls follow the filter parameters and change
 * them through the filter actions.
 */
@SuppressWarnings("serial")
public class ThumbnailFilterSortPane extends JPanel implements Destroyable {

    private final ObservableValue<MediaSetHolder> mediaSet;
    private final ParameterModel<MediaSetFilterParameter> parameters;
    private final ActionLookup<MediaSetFilterAction> actions;
    private final JTextField filterField = new JTextField(12);
    private final JComboBox<MediaSetFilterParameter.SortOrder> sortBox =
        new JComboBox<MediaSetFilterParameter.SortOrder>(MediaSetFilterParameter.SortOrder.values());
    private final JLabel countLabel = new JLabel(" ");
    /** True while the controls are being brought up to date with the parameters. */
    private boolean updating;

    private final ParameterListener<MediaSetFilterParameter> parameterListener =
        new ParameterListener<MediaSetFilterParameter>() {
            @Override
            public void parameterChanged(ParameterModel<MediaSetFilterParameter> model,
                                         ParameterChange<MediaSetFilterParameter> change) {
                EdtExecutor.runOnEdt(new Runnable() {
                    @Override
                    public void run() {
                        showParameters();
                    }
                });
            }
        };

    private final ValueListener<MediaSetHolder> mediaSetListener = new ValueListener<MediaSetHolder>() {
        @Override
        public void valueChanged(ObservableValue<MediaSetHolder> source, MediaSetHolder newValue) {
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    showCount();
                }
            });
        }
    };

    /**
     * @param mediaSet the media set
     * @param parameters the filter and sort parameters
     * @param actions the filter actions
     */
    public ThumbnailFilterSortPane(ObservableValue<MediaSetHolder> mediaSet,
                                   ParameterModel<MediaSetFilterParameter> parameters,
                                   ActionLookup<MediaSetFilterAction> actions) {
        super(new BorderLayout(4, 0));
        this.mediaSet = mediaSet;
        this.parameters = parameters;
        this.actions = actions;
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        filterField.setToolTipText(Messages.get("viewer.mediaset.filter.tooltip"));
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filterChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filterChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filterChanged();
            }
        });
        sortBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                                   boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                setText(Messages.get("viewer.mediaset.sort." + String.valueOf(value).toLowerCase()));
                return this;
            }
        });
        sortBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!updating) {
                    ThumbnailFilterSortPane.this.actions.getAction(MediaSetFilterAction.SORT_ACTION)
                        .perform((MediaSetFilterParameter.SortOrder) sortBox.getSelectedItem(), "user");
                }
            }
        });
        JButton clear = new JButton(Messages.get("viewer.mediaset.filter.clear"));
        clear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ThumbnailFilterSortPane.this.actions.getAction(MediaSetFilterAction.CLEAR_ACTION).perform("user");
            }
        });

        JPanel controls = new JPanel(new BorderLayout(4, 0));
        controls.add(filterField, BorderLayout.CENTER);
        controls.add(clear, BorderLayout.EAST);
        add(controls, BorderLayout.NORTH);
        add(sortBox, BorderLayout.CENTER);
        add(countLabel, BorderLayout.SOUTH);

        showParameters();
        showCount();
        parameters.addListener(parameterListener);
        mediaSet.addListener(mediaSetListener);
    }

    @Override
    public void destroy() {
        parameters.removeListener(parameterListener);
        mediaSet.removeListener(mediaSetListener);
    }

    private void filterChanged() {
        if (!updating) {
            actions.getAction(MediaSetFilterAction.FILTER_ACTION).perform(filterField.getText(), "user");
        }
    }

    private void showParameters() {
        updating = true;
        try {
            String text = parameters.get(MediaSetFilterParameter.TEXT);
            if (!filterField.getText().equals(text)) {
                filterField.setText(text);
            }
            sortBox.setSelectedItem(parameters.get(MediaSetFilterParameter.SORT_ORDER));
        } finally {
            updating = false;
        }
    }

    private void showCount() {
        countLabel.setText(Messages.get("viewer.mediaset.filter.count", mediaSet.getValue().getEntryCount()));
    }
}
