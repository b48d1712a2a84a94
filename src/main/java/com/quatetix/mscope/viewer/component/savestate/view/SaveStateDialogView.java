package com.quatetix.mscope.viewer.component.savestate.view;

import viewer.display.Messages;
import viewer.display.Triple;
import viewer.display.ValueHandle;

import com.quatetix.mscope.common.ValuePrompt;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.component.savestate.SavedState;

import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Asks the user for the title and description under which the viewer state service keeps the viewer state.
 * When the state last saved or loaded is kept by the service, the user chooses between replacing it and
 * saving a new state.
 */
public class SaveStateDialogView implements ValuePrompt<Triple<Integer, String, String>> {

    private final ValueHandle<SavedState> savedState;
    private final Container parent;

    /**
     * @param savedState the state last saved or loaded
     * @param parent the component over which the dialog opens
     */
    public SaveStateDialogView(ValueHandle<SavedState> savedState, Container parent) {
        this.savedState = savedState;
        this.parent = parent;
    }

    /**
     * @return (id of the state to replace or null for a new one, title, description), null when the user
     * cancels or gives no title
     */
    @Override
    public Triple<Integer, String, String> prompt() {
        final Object[] result = new Object[1];
        EdtExecutor.runAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = ask();
            }
        });
        @SuppressWarnings("unchecked")
        Triple<Integer, String, String> answer = (Triple<Integer, String, String>) result[0];
        return answer;
    }

    private Triple<Integer, String, String> ask() {
        SavedState current = savedState.getValue();
        JTextField titleField = new JTextField(current.getTitle(), 25);
        JTextArea descriptionArea = new JTextArea(current.getDescription(), 5, 25);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        JCheckBox saveAsNew = new JCheckBox(Messages.get("viewer.savestate.remote.save.new"));
        saveAsNew.setSelected(current.getId() == null);
        saveAsNew.setEnabled(current.getId() != null);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(Messages.get("viewer.savestate.label.title")));
        panel.add(titleField);
        panel.add(new JLabel(Messages.get("viewer.savestate.label.description")));
        panel.add(new JScrollPane(descriptionArea));
        panel.add(saveAsNew);
        if (JOptionPane.showConfirmDialog(parent, panel, Messages.get("viewer.savestate.remote.save.title"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;
        }
        String title = titleField.getText().trim();
        if (title.length() == 0) {
            JOptionPane.showMessageDialog(parent, Messages.get("viewer.savestate.remote.save.notitle"),
                Messages.get("viewer.savestate.remote.save.title"), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        Integer id = saveAsNew.isSelected() ? null : current.getId();
        return new Triple<Integer, String, String>(id, title, descriptionArea.getText().trim());
    }
}
