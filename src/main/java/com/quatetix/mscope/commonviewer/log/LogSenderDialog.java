/*
 * Builds the modal dialog that asks where the log archive should go and passes the chosen
 * directory to a LogSender. The constructor first fills the static text fields from the
 * MessageFormatter and then builds the Swing layout, which reads those fields, so that order is
 * required. The path starts as the user's Desktop folder and can be typed or picked through a
 * directory-only file chooser. Execute calls sendLogsTo and closes the dialog only on success;
 * Cancel or closing the window disposes it. Because the dialog is modal, showDialog blocks until
 * it is gone.
 */
package com.quatetix.mscope.commonviewer.log;

import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.util.MessageFormatter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Simple popup that gathers information to send the current logs.
 */
public class LogSenderDialog extends JDialog {

    /** Serial version UID. */
    private static final long serialVersionUID = -7495103980482667984L;

    /** Default dimension. */
    private static final Dimension DEFAULT_SIZE = new Dimension(560, 200);

    /** Text provider. */
    private final MessageFormatter textProvider;


    /** File location textfield. */
    private JTextField fileLocationField;

    /** File Chooser. */
    private JFileChooser fileChooser;


    // Translated strings.
    private static String title;
    /**
     * These strings are static, so each new dialog overwrites them for all instances, and
     * getDirectoryDescription returns whatever the last constructed dialog loaded.
     */
    private static String dirLocationText;
    private static String executeText;
    private static String cancelText;
    private static String browseText;
    private static String fileChooserTitle;
    private static String directoryText;

    /**
     * Constructor.
     *
     * @param parent the owner Component.
     * @param sender the sender mechanism.
     * @param textProvider the text provider
     */
    public LogSenderDialog(final Component parent, final LogSender sender, final MessageFormatter textProvider) {
        this.textProvider = textProvider;
        // Must run before buildLayout, which reads the static strings; in the other order the
        // labels and buttons would get null or text left over from an earlier dialog.
        loadStrings();
        buildLayout(parent, sender);
    }

    /**
     * Load the strings.
     */
    private void loadStrings() {

        title = textProvider.format("sendlog.ui.dialog.title");
        dirLocationText = textProvider.format("sendlog.ui.dialog.dir_location");
        executeText = textProvider.format("sendlog.ui.dialog.execute");
        cancelText = textProvider.format("sendlog.ui.dialog.cancel");
        browseText = textProvider.format("sendlog.ui.dialog.browse");
        fileChooserTitle = textProvider.format("sendlog.ui.dialog.file_chooser_title");
        directoryText = textProvider.format("sendlog.ui.dialog.directory");
    }

    /**
     * Build the layout.
     *
     * @param parent the parent object.
     * @param sender the sender object.
     */
    private void buildLayout(final Component parent, final LogSender sender) {

        setLayout(new BorderLayout());

        // Location
        JLabel locationLabbel = new JLabel(dirLocationText);

        // Main panel.
        JPanel panel1 = new JPanel();
        setTitle(title);

        // directory line.
        JPanel fileLocationPanel = new JPanel();
        // The 20 is a column count that sets the field's preferred width; the text starts as the
        // Desktop path.
        fileLocationField = new JTextField(getDefaultDirectory(), 20);

        JButton browse = new JButton(browseText);

        // Create a file chooser dialog.
        fileChooser = new JFileChooser(getDefaultDirectory());
        fileChooser.setDialogTitle(fileChooserTitle);
        fileChooser.setMultiSelectionEnabled(false);
        // Together with the filter below, only folders can be chosen, which matches sendLogsTo's
        // refusal of anything that is not an existing directory.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return f.isDirectory();
            }

            @Override
            public String getDescription() {
                // Goes through the static accessor, so the chooser shows the most recently loaded
                // description.
                return getDirectoryDescription();
            }
        });


        GroupLayout layout = new GroupLayout(fileLocationPanel);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        fileLocationPanel.setLayout(layout);

        // The label and text field share one column, shifted right by a 25-pixel gap, and Browse
        // takes a second column. Vertically the label sits on its own row, and the field and
        // button share a baseline row below it.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(25)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(locationLabbel)
                        .addComponent(fileLocationField))))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(browse)));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(locationLabbel))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(fileLocationField)
                .addComponent(browse)));



        // Bottom panel.
        JPanel layoutPanel = new JPanel();
        layoutPanel.setLayout(new BorderLayout());

        JButton execute = new JButton(executeText);

        JButton cancel = new JButton(cancelText);

        GroupLayout layout2 = new GroupLayout(layoutPanel);
        layout2.setAutoCreateGaps(true);
        layout2.setAutoCreateContainerGaps(true);
        layoutPanel.setLayout(layout2);

        layout2.setHorizontalGroup(layout2.createSequentialGroup()
            .addComponent(execute)
            .addComponent(cancel));
        layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(execute)
            .addComponent(cancel));

        // Main layout for all.
        GroupLayout layout3 = new GroupLayout(panel1);
        layout3.setAutoCreateGaps(true);
        layout3.setAutoCreateContainerGaps(true);
        panel1.setLayout(layout3);

        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(fileLocationPanel)
            .addComponent(layoutPanel, GroupLayout.Alignment.TRAILING));
        layout3.setVerticalGroup(layout3.createSequentialGroup()
            .addComponent(fileLocationPanel)
            .addComponent(layoutPanel));

        // Build the action listeners.
        browse.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens modally over this dialog. The text field changes only when a folder is
                // approved, so cancelling keeps whatever was typed.
                int returnVal = fileChooser.showOpenDialog(LogSenderDialog.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    fileLocationField.setText(file.getAbsolutePath());
                }
            }
        });

        execute.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String path = fileLocationField.getText();
                File f = new File(path);

                // sendLogsTo shows its own error or success dialog. On failure this dialog stays
                // open so another folder can be tried.
                if (sender.sendLogsTo(LogSenderDialog.this, f)) {
                    close();
                }
            }
        });

        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        // Now that the panel is fully constructed, it can be resized.
        this.add(panel1, BorderLayout.CENTER);
        // Setting preferred, minimum and maximum to one size asks for a fixed 560 by 200 window.
        this.setPreferredSize(DEFAULT_SIZE);
        this.setMinimumSize(DEFAULT_SIZE);
        this.setMaximumSize(DEFAULT_SIZE);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Modal, so setVisible in showDialog blocks the caller until close disposes the dialog.
        this.setModal(true);
        loadIcon();

        // Centers the dialog on the parent; a null parent centers it on the screen.
        this.setLocationRelativeTo(parent);
        // Pressing Enter in the dialog runs Execute.
        panel1.getRootPane().setDefaultButton(execute);
        execute.requestFocus();
    }

    /**
     * Loads the icon.
     */
    private void loadIcon() {

        // When the icon resource is not found, the window keeps its default icon.
        URL imageUrl = ImageLoader.load("images/mScope-logo/mScope-icon-32x32.png");
        if (imageUrl != null) {
            ImageIcon icon = new ImageIcon(imageUrl);
            setIconImage(icon.getImage());
        }
    }

    /**
     * Returns the default directory that should be used in the user file
     * browser.
     *
     * @return the default directory that should by used in the user file
     *      browser.
     */
    private String getDefaultDirectory() {
        // Only builds the path. If the folder does not exist, sendLogsTo reports that no such
        // directory exists.
        final File f = new File(System.getProperty("user.home"), "Desktop");
        return f.getAbsolutePath();
    }

    /**
     * Shows the Dialog.
     */
    public void showDialog() {
        setVisible(true);
    }

    /**
     * Closes the Dialog.
     */
    private void close() {
        // dispose releases the window and ends the blocking setVisible call in showDialog.
        dispose();
    }

    /**
     * @return the directory description.
     */
    static String getDirectoryDescription() {
        return directoryText;
    }
}
