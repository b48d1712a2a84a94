/*
 * Shows the modal result dialog after a log archive has been written. It displays the archive's
 * path and the support address, with buttons that copy either one to the clipboard and a button
 * that opens the desktop mail client with a prepared message. The constructor loads every text
 * into static fields, including a subject and body formatted with the archive's absolute path, and
 * then builds the layout from them. The mail button encodes the subject (with the current time
 * appended) and the body into a mailto URI and passes it to java.awt.Desktop. When the platform
 * cannot send mail or the URI cannot be built, one error message is shown over the parent
 * component.
 */
package com.quatetix.mscope.commonviewer.log;

import viewer.display.ClipboardUtils;

import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.common.util.MessageFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that shows the success of the log sending.
 */
public class LogSenderSuccessDialog extends JDialog {

    /** Serial version UID. */
    private static final long serialVersionUID = 6326387200568226853L;

    /** Default dimension. */
    private static final Dimension DEFAULT_SIZE = new Dimension(600, 310);

    /** Date Format. */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm XXX");

    /** Dialog title. */
    private static String title;

    /** Success message. */
    private static String header;

    /** File location label. */
    private static String fileLocationLabel;

    /** Email Description. */
    private static String emailDescription;

    /** Email address. */
    private static String supportEmail;

    /** Close button title. */
    private static String closeText;

    /** Copy button title. */
    private static String copyText;

    /** Open mail client button title. */
    private static String openMailText;

    /** Error title. */
    private static String errorTitle;

    /** Error message when the mail client is not available. */
    private static String errorMailClient;

    /** Email subject. */
    private static String emailSubject;

    /** Email body. */
    private static String emailBody;

    /** Parent Component. */
    private final Component parent;

    /** Custom text provider. */
    private final MessageFormatter textProvider;

    /**
     * Constructor.
     *
     * @param parent the parent component
     * @param textProvider the custom text provider
     * @param file the {@link File} to send.
     */
    public LogSenderSuccessDialog(final Component parent, final MessageFormatter textProvider, final File file) {

        // Kept so the mail error popup can be placed over the component that opened this dialog.
        this.parent = parent;
        this.textProvider = textProvider;
        // loadStrings fills the static fields that buildLayout and the mail action read, so it has
        // to run first.
        loadStrings(file);
        buildLayout(file);
    }

    /**
     * Load localized strings.
     *
     * @param file the {@link File} to send.
     */
    private void loadStrings(final File file) {

        title = textProvider.format("sendlog.ui.success_dialog.title");
        header = textProvider.format("sendlog.ui.success_dialog.header");
        fileLocationLabel = textProvider.format("sendlog.ui.success_dialog.file_location");
        emailDescription = textProvider.format("sendlog.ui.success_dialog.email_description");
        // The support address comes from the text provider and fills both the email field and the
        // mailto recipient.
        supportEmail = textProvider.format("support_email");
        closeText = textProvider.format("sendlog.ui.success_dialog.close");
        copyText = textProvider.format("sendlog.ui.success_dialog.copy");
        openMailText = textProvider.format("sendlog.ui.success_dialog.open_mail_client");
        errorTitle = textProvider.format("sendlog.ui.error_dialog.title");
        errorMailClient = textProvider.format("sendlog.ui.error_dialog.mail_client");
        // Subject and body both receive the archive's absolute path as their format argument.
        emailSubject = textProvider.format("sendlog.ui.success_dialog.email.title", file.getAbsolutePath());
        emailBody = textProvider.format("sendlog.ui.success_dialog.email.body", file.getAbsolutePath());
    }

    /**
     * Build the layout.
     *
     * @param file the {@link File} to send.
     */
    private void buildLayout(final File file) {

        this.setLayout(new BorderLayout());

        // Main panel.
        JPanel panel1 = new JPanel();
        setTitle(title);

        // Content panel.
        JPanel contentPanel = new JPanel();

        JLabel headerLabel = new JLabel(header);

        JLabel fileLocationText = new JLabel(fileLocationLabel);

        // A non-editable text field still lets the user select the path text; 20 columns sets its
        // preferred width.
        JTextField fileLocationField = new JTextField(file.getAbsolutePath(), 20);

        JButton fileLocationCopy = new JButton(copyText);

        JLabel emailText = new JLabel(emailDescription);

        final JTextField emailField = new JTextField(supportEmail);

        final JButton emailFieldCopy = new JButton(copyText);

        JButton openMailClient = new JButton(openMailText);

        // Set the fields not editable.
        fileLocationField.setEditable(false);
        // White keeps the read-only fields from taking the look-and-feel's non-editable
        // background.
        fileLocationField.setBackground(Color.WHITE);
        emailField.setEditable(false);
        emailField.setBackground(Color.WHITE);

        GroupLayout layout = new GroupLayout(contentPanel);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        contentPanel.setLayout(layout);

        // There are three columns: texts and fields, then the two copy buttons centered, then the
        // mail button. The 25 gap sits inside the first column's parallel group, so it acts as a
        // minimum width for that column rather than an indent.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(25)
                .addComponent(headerLabel)
                .addComponent(fileLocationText)
                .addComponent(fileLocationField)
                .addComponent(emailText)
                .addComponent(emailField))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(fileLocationCopy)
                .addComponent(emailFieldCopy))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(openMailClient)));
        // Rows run top to bottom: header, path label, path field with its copy button, email
        // label, then the email field with its copy and mail buttons. The 50 gap inside the
        // header's parallel group makes that row at least 50 tall.
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(headerLabel)
                .addGap(50))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(fileLocationText))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(fileLocationField)
                .addComponent(fileLocationCopy))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(emailText))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(emailField)
                .addComponent(emailFieldCopy)
                .addComponent(openMailClient)));


        // Bottom panel.
        JPanel layoutPanel = new JPanel();
        layoutPanel.setLayout(new BorderLayout());

        JButton close = new JButton(closeText);

        GroupLayout layout2 = new GroupLayout(layoutPanel);
        layout2.setAutoCreateGaps(true);
        layout2.setAutoCreateContainerGaps(true);
        layoutPanel.setLayout(layout2);

        layout2.setHorizontalGroup(layout2.createParallelGroup()
            .addComponent(close));
        layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(close));

        // Main layout for all.
        GroupLayout layout3 = new GroupLayout(panel1);
        layout3.setAutoCreateGaps(true);
        layout3.setAutoCreateContainerGaps(true);
        panel1.setLayout(layout3);

        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel)
            .addComponent(layoutPanel, GroupLayout.Alignment.CENTER));
        layout3.setVerticalGroup(layout3.createSequentialGroup()
            .addComponent(contentPanel)
            .addComponent(layoutPanel));

        // Add the action listeners.
        emailFieldCopy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Copies the field's current text, which is the support address loaded at
                // construction.
                ClipboardUtils.copy(emailField.getText());
            }
        });

        fileLocationCopy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // fileLocationField has no final modifier but is effectively final, which lets
                // this anonymous listener read it.
                ClipboardUtils.copy(fileLocationField.getText());
            }
        });

        openMailClient.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Both checks are needed. isDesktopSupported guards getDesktop, which throws on
                // platforms without desktop support, and isSupported then checks the MAIL action
                // itself.
                if (Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    if (desktop.isSupported(Desktop.Action.MAIL)) {

                        try {
                            Date now = new Date();
                            // Stamps the subject with the current time at minute precision plus
                            // the zone offset, following the dateFormat pattern.
                            String dateStr = dateFormat.format(now);
                            // A URI holding only a fragment serves to percent-encode free text.
                            // getRawFragment returns it escaped, so a space in the subject becomes
                            // %20 before it goes into the mailto query.
                            String rawFragment = new URI(null, null, null, getEmailSubject() + ": " + dateStr).getRawFragment();
                            String bodyRawFragment = new URI(null, null, null, emailBody).getRawFragment();
                            // Joins the recipient, encoded subject and encoded body into one
                            // mailto URI; a malformed result raises URISyntaxException, which is
                            // handled below.
                            URI uri = new URI("mailto:" + supportEmail + "?subject=" + rawFragment + "&body=" + bodyRawFragment);
                            // Opens the default mail client with the message prepared; the message
                            // is not sent from here.
                            desktop.mail(uri);
                        } 
                        catch (URISyntaxException|IOException ex) {
                            // A bad URI and a failed client launch both end in the same mail
                            // client error.
                            showError();
                        }
                    }
                    else {
                        showError();
                    }
                }
                else {
                    showError();
                }                
            }
        });

        close.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        // Now that the panel is fully constructed, it can be resized.
        this.add(panel1, BorderLayout.CENTER);
        this.setPreferredSize(DEFAULT_SIZE);
        this.setMinimumSize(DEFAULT_SIZE);
        this.setMaximumSize(DEFAULT_SIZE);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setModal(true);
        loadIcon();

        this.setLocationRelativeTo(parent);
        // Enter triggers Open mail client, and that button also gets the initial focus.
        panel1.getRootPane().setDefaultButton(openMailClient);
        openMailClient.requestFocus();
    }

    /**
     * Loads the icon.
     */
    private void loadIcon() {

        URL imageUrl = ImageLoader.load("images/mScope-logo/mScope-icon-32x32.png");
        if (imageUrl != null) {
            ImageIcon icon = new ImageIcon(imageUrl);
            setIconImage(icon.getImage());
        }
    }

    /**
     * Shows a popup error.
     */
    private void showError() {
        // Placed over the component that opened this dialog rather than over the dialog itself.
        JOptionPane.showMessageDialog(parent, errorMailClient, errorTitle, JOptionPane.ERROR_MESSAGE);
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
        dispose();
    }

    /**
     * @return the email subject (usable externally).
     */
    static String getEmailSubject() {
        // Static, so it returns the subject of the most recently constructed dialog.
        return emailSubject;
    }
}
