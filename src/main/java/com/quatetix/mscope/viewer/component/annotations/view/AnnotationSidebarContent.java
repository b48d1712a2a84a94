package com.quatetix.mscope.viewer.component.annotations.view;

import viewer.display.Action2;
import viewer.display.ActionLookup;
import viewer.display.AnnotationModels;
import viewer.display.ChangeListener3;
import viewer.display.Filter;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModelCollection;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The annotations panel of the sidebar: the list of the annotations of the slide (those the display hides are
 * greyed), where choosing one shows it on the display; the edit form of the selected annotation, shown or hidden
 * with the "Details" switch; and the buttons to edit the selected annotation and to export the list.
 */
public class AnnotationSidebarContent implements SidebarComponent {

    private static final String SOURCE = "sidebar";

    private final AnnotationModelCollection annotations;
    private final ObservableValue<AnnotationModel> selection;
    private final ActionLookup<AnnotationAction> actions;
    private final ObservableValue<Boolean> access;
    private final Filter<AnnotationModel, Boolean> filter;

    private final JPanel panel = new JPanel(new BorderLayout());
    private final DefaultListModel<AnnotationModel> listModel = new DefaultListModel<AnnotationModel>();
    private final JList<AnnotationModel> list = new JList<AnnotationModel>(listModel);
    private final AnnotationFormView form;
    private final JCheckBox details = new JCheckBox(Messages.get("view.annotation.details.title"));
    private final JButton editButton = new JButton(Messages.get("viewer.action.annotationaction.edit_selected"));
    private final JButton exportButton = new JButton(Messages.get("viewer.action.annotationaction.export_text"));
    private boolean updatingList = false;

    private Observer annotationObserver = new Observer() {
        @Override
        public void update(Observable observable, Object event) {
            refreshLater();
        }
    };

    private ValueListener<AnnotationModel> selectionListener = new ValueListener<AnnotationModel>() {
        @Override
        public void valueChanged(ObservableValue<AnnotationModel> source, AnnotationModel model) {
            refreshLater();
        }
    };

    private ValueListener<Boolean> accessListener = new ValueListener<Boolean>() {
        @Override
        public void valueChanged(ObservableValue<Boolean> source, Boolean allowed) {
            refreshLater();
        }
    };

    private ChangeListener3<Filter<AnnotationModel, Boolean>> filterListener =
            new ChangeListener3<Filter<AnnotationModel, Boolean>>() {
                @Override
                public void onChange(Filter<AnnotationModel, Boolean> source) {
                    refreshLater();
                }
            };

    private ChangeListener3<ActionState> actionListener = new ChangeListener3<ActionState>() {
        @Override
        public void onChange(ActionState source) {
            refreshLater();
        }
    };

    /**
     * @param annotations the annotations of the slide
     * @param selection the annotation selected in the display
     * @param actions the annotation actions of the display
     * @param access whether the user may edit the annotations
     * @param filter which annotations the display shows
     * @param mediaSet the media set item shown (for the frame range of the edit form)
     * @param detailsVisible whether the edit form is shown at first
     */
    public AnnotationSidebarContent(AnnotationModelCollection annotations, ObservableValue<AnnotationModel> selection,
                                    ActionLookup<AnnotationAction> actions, ObservableValue<Boolean> access,
                                    Filter<AnnotationModel, Boolean> filter, ObservableValue<MediaSetItem> mediaSet,
                                    boolean detailsVisible) {
        this.annotations = annotations;
        this.selection = selection;
        this.actions = actions;
        this.access = access;
        this.filter = filter;
        this.form = new AnnotationFormView(selection, mediaSet, actions);

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> owner, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                AnnotationModel model = (AnnotationModel) value;
                Component label = super.getListCellRendererComponent(owner, AnnotationModels.getLabel(model), index,
                        isSelected, cellHasFocus);
                if (!isSelected && !Boolean.TRUE.equals(AnnotationSidebarContent.this.filter.isVisible(model))) {
                    label.setForeground(Color.GRAY);
                }
                return label;
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                AnnotationModel chosen = list.getSelectedValue();
                if (!event.getValueIsAdjusting() && !updatingList && chosen != null
                        && chosen != AnnotationSidebarContent.this.selection.getValue()) {
                    ActionGroup<AnnotationModel> show = AnnotationSidebarContent.this.actions
                            .getAction(AnnotationAction.SHOW);
                    show.perform(chosen, SOURCE);
                }
            }
        });

        details.setSelected(detailsVisible);
        form.setVisible(detailsVisible);
        details.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                form.setVisible(details.isSelected());
                panel.revalidate();
            }
        });
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AnnotationSidebarContent.this.actions.getAction(AnnotationAction.EDIT).perform(SOURCE);
            }
        });
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AnnotationSidebarContent.this.actions.getAction(AnnotationAction.EXPORT).perform(SOURCE);
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(editButton);
        buttons.add(exportButton);
        buttons.add(details);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(buttons, BorderLayout.NORTH);
        bottom.add(form, BorderLayout.CENTER);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(bottom, BorderLayout.SOUTH);

        annotations.addObserver(annotationObserver);
        selection.addListener(selectionListener);
        access.addListener(accessListener);
        filter.addListener(filterListener);
        listenTo(actions.getAction(AnnotationAction.EDIT));
        listenTo(actions.getAction(AnnotationAction.EXPORT));
        refreshLater();
    }

    private void listenTo(Action2 action) {
        if (action instanceof ActionState) {
            ((ActionState) action).addListener(actionListener);
        }
    }

    private void forget(Action2 action) {
        if (action instanceof ActionState) {
            ((ActionState) action).removeListener(actionListener);
        }
    }

    private void refreshLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /** Rebuilds the list from the annotations and follows the selection and the action states. */
    private void refresh() {
        updatingList = true;
        try {
            listModel.clear();
            for (AnnotationModel model : annotations) {
                listModel.addElement(model);
            }
            AnnotationModel selected = selection.getValue();
            if (selected != null && listModel.contains(selected)) {
                list.setSelectedValue(selected, true);
            } else {
                list.clearSelection();
            }
        } finally {
            updatingList = false;
        }
        editButton.setVisible(Boolean.TRUE.equals(access.getValue()));
        editButton.setEnabled(actions.getAction(AnnotationAction.EDIT).isEnabled(SOURCE));
        exportButton.setEnabled(actions.getAction(AnnotationAction.EXPORT).isEnabled(SOURCE));
        list.repaint();
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    @Override
    public void activate() {
        refreshLater();
    }

    @Override
    public void deactivate() {
        list.clearSelection();
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    @Override
    public void destroy() {
        annotations.deleteObserver(annotationObserver);
        annotationObserver = null;
        selection.removeListener(selectionListener);
        selectionListener = null;
        access.removeListener(accessListener);
        accessListener = null;
        filter.removeListener(filterListener);
        filterListener = null;
        forget(actions.getAction(AnnotationAction.EDIT));
        forget(actions.getAction(AnnotationAction.EXPORT));
        form.destroy();
    }
}
