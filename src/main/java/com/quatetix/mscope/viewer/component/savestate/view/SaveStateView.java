package com.quatetix.mscope.viewer.component.savestate.view;

import viewer.display.Messages;
import viewer.display.Triple;
import viewer.display.ValueHandle;

import com.quatetix.mscope.common.ValuePrompt;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.ViewerWindow;
import com.quatetix.mscope.viewer.component.savestate.SavedState;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Asks the user for the file to save the viewer state to, with its title and description (offering those of
 * the state last saved or loaded).
 */
public class SaveStateView implements ValuePrompt<Triple<File, String, String>> {

    /** The extension of viewer state files. */
    static final String EXTENSION = "msv";

    private final String title;
    private final ValueHandle<SavedState> savedState;

    /**
     * @param title the title of the file dialog
     * @param savedState the state last saved or loaded
     */
    public SaveStateView(String title, ValueHandle<SavedState> savedState) {
        this.title = title;
        this.savedState = savedState;
    }

    /**
     * @return (file, title, description), null when the user cancels
     */
    @Override
    public Triple<File, String, String> prompt() {
        final Object[] result = new Object[1];
        EdtExecutor.runAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = ask();
            }
        });
        @SuppressWarnings("unchecked")
        Triple<File, String, String> answer = (Triple<File, String, String>) result[0];
        return answer;
    }

    private Triple<File, String, String> ask() {
        SavedState current = savedState.getValue();
        JTextField titleField = new JTextField(current.getTitle(), 20);
        JTextArea descriptionArea = new JTextArea(current.getDescription(), 5, 20);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);

        JPanel fields = new JPanel();
        fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
        fields.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        fields.add(new JLabel(Messages.get("viewer.savestate.label.title")));
        fields.add(titleField);
        fields.add(new JLabel(Messages.get("viewer.savestate.label.description")));
        fields.add(new JScrollPane(descriptionArea));
        JPanel accessory = new JPanel(new BorderLayout());
        accessory.add(fields, BorderLayout.NORTH);

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new FileNameExtensionFilter(
            Messages.get("viewer.savestate.file_filter.description"), EXTENSION));
        chooser.setAccessory(accessory);
        while (chooser.showSaveDialog(ViewerWindow.getInstance().getRootComponent()) == JFileChooser.APPROVE_OPTION) {
            File file = withExtension(chooser.getSelectedFile());
            if (!file.exists() || JOptionPane.showConfirmDialog(chooser,
                Messages.get("viewer.savestate.file.overwrite", file.getName()), title,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                return new Triple<File, String, String>(file, titleField.getText().trim(),
                    descriptionArea.getText().trim());
            }
        }
        return null;
    }

    /**
     * @return the file, named with the viewer state extension
     */
    static File withExtension(File file) {
        if (file.getName().toLowerCase().endsWith("." + EXTENSION)) {
            return file;
        }
        return new File(file.getParentFile(), file.getName() + "." + EXTENSION);
    }
}
