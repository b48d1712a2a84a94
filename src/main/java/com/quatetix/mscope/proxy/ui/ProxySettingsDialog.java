/*
 * Shows a modal Swing dialog where proxy address and port are edited as text for HTTP, HTTPS, FTP
 * and SOCKS, plus a check box for using system settings. The constructor loads a resource bundle,
 * fills the static label strings and only then builds the layout, which reads those strings. A
 * caller registers one ActionListener through addListeners and tells the controls apart by the
 * public action-command constants. It then fills the fields with setSettings and shows the dialog.
 * On save the caller runs validateAndSave, which clears and/or trims the fields before validating,
 * and reads the result back with getSettings.
 */
package com.quatetix.mscope.proxy.ui;

import viewer.display.ProxyResourceBundles;
import viewer.display.ProxySettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialogue for editing proxy settings for an mScope client.
 */
public class ProxySettingsDialog extends JDialog {

    /**
     * Set as the preferred, minimum and maximum size, so the dialog opens at 580 by 320 pixels.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(580, 320);

    // Components of the default proxy settings
    private JCheckBox useSystemSettingsCheckbox;
    private JTextField httpProxyAddressField;
    private JTextField httpProxyPortField;
    private JTextField httpsProxyAddressField;
    private JTextField httpsProxyPortField;
    private JTextField ftpProxyAddressField;
    private JTextField ftpProxyPortField;
    private JTextField socksProxyAddressField;
    private JTextField socksProxyPortField;

    // Buttons
    private JButton copySettingsButton;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Built in the constructor from the same bundle as the labels; errors build up across validate
     * calls until reset is called at the start of each validateAndSave.
     */
    private ProxySettingsValidator validator;

    // Labels
    private static String titleText;
    /**
     * These label strings are static, so they are shared by every instance and overwritten each
     * time a dialog is constructed.
     */
    private static String addressLabelText;
    private static String portLabelText;
    private static String httpLabelText;
    private static String httpsLabelText;
    private static String ftpLabelText;
    private static String socksLabelText;
    private static String copySettingsLabelText;
    private static String saveLabelText;
    private static String cancelLabelText;
    private static String useSystemSettingsLabelText;
    private static String errorTitleText;

    /**
     * Each command is set on its control in addListeners; a listener compares
     * ActionEvent.getActionCommand against these values to decide which control fired.
     */
    public static final String SAVE_ACTION = "SAVE_ACTION";
    public static final String CANCEL_ACTION = "CANCEL_ACTION";
    public static final String COPY_SETTINGS_ACTION = "COPY_SETTINGS_ACTION";
    public static final String USE_SYSTEM_SETTINGS_ACTION = "USE_SYSTEM_SETTINGS_ACTION";

    /**
     * The order matters: loadLabels must run before buildLayout, because buildLayout passes the
     * static label strings to the components it creates.
     */
    public ProxySettingsDialog() {
        // The same bundle supplies the validator and every label, so both use one locale's
        // strings.
        ResourceBundle bundle = ProxyResourceBundles.loadBundle();

        // Create the validator for these settings
        validator = new ProxySettingsValidator(bundle);

        // Any key missing from the bundle makes ResourceBundle.getString throw
        // MissingResourceException, so the constructor fails before any component exists.
        loadLabels(bundle);

        buildLayout();
    }

    /**
     * Copies each localized string into its static field; the protocol labels are reused later as
     * the names passed to the validator.
     */
    private void loadLabels(ResourceBundle bundle) {
        titleText = bundle.getString("proxy.title");

        addressLabelText = bundle.getString("proxy.address");
        portLabelText = bundle.getString("proxy.port");
        httpLabelText = bundle.getString("proxy.http");
        httpsLabelText = bundle.getString("proxy.https");
        ftpLabelText = bundle.getString("proxy.ftp");
        socksLabelText = bundle.getString("proxy.socks");
        copySettingsLabelText = bundle.getString("proxy.copySettings");
        saveLabelText = bundle.getString("proxy.save");
        cancelLabelText = bundle.getString("proxy.cancel");
        errorTitleText = bundle.getString("proxy.error.title");

        useSystemSettingsLabelText = bundle.getString("proxy.useSystemSettings");
    }

    /**
     * Stacks four panels vertically in one content panel: the system-settings check box, the
     * address/port grid, the copy button, and the OK/Cancel pair.
     */
    private void buildLayout() {

        setLayout(new BorderLayout());

        // Colon separators between the address and port columns
        JLabel httpColumnLabel = new JLabel(":");
        JLabel httpsColumnLabel = new JLabel(":");
        JLabel ftpColumnLabel = new JLabel(":");
        JLabel socksColumnLabel = new JLabel(":");

        // Define header for the columns
        JLabel addressLabel = new JLabel(addressLabelText);
        JLabel portLabel = new JLabel(portLabelText);

        // The JDialog content panel
        JPanel contentPanel = new JPanel();

        // Set the dialog title
        setTitle(titleText);

        // The panel containing the check box to allow system to override settings.
        JPanel systemProxyCheckPanel = new JPanel();
        systemProxyCheckPanel.setLayout(new BorderLayout());

        useSystemSettingsCheckbox = new JCheckBox(useSystemSettingsLabelText);
        systemProxyCheckPanel.add(useSystemSettingsCheckbox, BorderLayout.WEST);

        // Define the panel containing the alignment of address/port values
        JPanel addressPortPanel = new JPanel();

        // Create the labels and fields for the proxy types
        JLabel httpProxyLabel = new JLabel(httpLabelText);
        // Address fields are 20 columns wide and port fields 5, which sets their preferred widths
        // in the grid.
        httpProxyAddressField = new JTextField(20);
        httpProxyPortField = new JTextField(5);
        JLabel httpsProxyLabel = new JLabel(httpsLabelText);
        httpsProxyAddressField = new JTextField(20);
        httpsProxyPortField = new JTextField(5);
        JLabel ftpProxyLabel = new JLabel(ftpLabelText);
        ftpProxyAddressField = new JTextField(20);
        ftpProxyPortField = new JTextField(5);
        JLabel socksProxyLabel = new JLabel(socksLabelText);
        socksProxyAddressField = new JTextField(20);
        socksProxyPortField = new JTextField(5);

        GroupLayout addressPortLayout = new GroupLayout(addressPortPanel);
        addressPortLayout.setAutoCreateGaps(true);
        addressPortLayout.setAutoCreateContainerGaps(true);

        // Group layouts
        addressPortPanel.setLayout(addressPortLayout);
        // Five columns side by side: protocol labels, a fixed 25-pixel gap, centered addresses
        // under their header, colon separators, then centered ports under their header.
        // GroupLayout requires every component to appear in both the horizontal and the vertical
        // group, so a new field must be added here and below.
        addressPortLayout.setHorizontalGroup(addressPortLayout.createSequentialGroup()
            .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(addressPortLayout.createSequentialGroup()
                        .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(httpProxyLabel)
                            .addComponent(httpsProxyLabel)
                            .addComponent(ftpProxyLabel)
                            .addComponent(socksProxyLabel))
                        .addGap(25)
                        .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(addressLabel)
                            .addComponent(httpProxyAddressField)
                            .addComponent(httpsProxyAddressField)
                            .addComponent(ftpProxyAddressField)
                            .addComponent(socksProxyAddressField)))
                )
                .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(httpColumnLabel)
                    .addComponent(httpsColumnLabel)
                    .addComponent(ftpColumnLabel)
                    .addComponent(socksColumnLabel))
                    .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(portLabel)
                        .addComponent(httpProxyPortField)
                        .addComponent(httpsProxyPortField)
                        .addComponent(ftpProxyPortField)
                        .addComponent(socksProxyPortField))
        );

        // A header row followed by one baseline-aligned row per protocol, so each label, address,
        // colon and port sit on the same text line.
        addressPortLayout.setVerticalGroup(addressPortLayout.createSequentialGroup()
            .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addressLabel)
                    .addComponent(portLabel))
            .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(httpProxyLabel)
                    .addComponent(httpProxyAddressField)
                    .addComponent(httpColumnLabel)
                    .addComponent(httpProxyPortField))
            .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(httpsProxyLabel)
                    .addComponent(httpsProxyAddressField)
                    .addComponent(httpsColumnLabel)
                    .addComponent(httpsProxyPortField))
            .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ftpProxyLabel)
                    .addComponent(ftpProxyAddressField)
                    .addComponent(ftpColumnLabel)
                    .addComponent(ftpProxyPortField))
            .addGroup(addressPortLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(socksProxyLabel)
                    .addComponent(socksProxyAddressField)
                    .addComponent(socksColumnLabel)
                    .addComponent(socksProxyPortField))
        );

        // Now define the buttons
        JPanel copyButtonPanel = new JPanel();
        copyButtonPanel.setLayout(new BorderLayout());
        copySettingsButton = new JButton(copySettingsLabelText);
        copyButtonPanel.add(copySettingsButton, BorderLayout.WEST);

        JPanel ocButtonPanel = new JPanel();
        ocButtonPanel.setLayout(new BorderLayout());
        okButton = new JButton(saveLabelText);
        cancelButton = new JButton(cancelLabelText);

        GroupLayout ocButtonLayout = new GroupLayout(ocButtonPanel);
        ocButtonLayout.setAutoCreateGaps(true);
        ocButtonLayout.setAutoCreateContainerGaps(true);
        ocButtonPanel.setLayout(ocButtonLayout);
        ocButtonLayout.setHorizontalGroup(ocButtonLayout.createSequentialGroup()
                .addComponent(okButton)
                .addComponent(cancelButton)
        );

        ocButtonLayout.setVerticalGroup(ocButtonLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(okButton)
                .addComponent(cancelButton)
        );

        // Layout the internal content panel
        GroupLayout contentLayout = new GroupLayout(contentPanel);
        contentLayout.setAutoCreateGaps(true);
        contentLayout.setAutoCreateContainerGaps(true);
        contentPanel.setLayout(contentLayout);

        // The OK/Cancel panel alone is TRAILING-aligned, which pushes it to the right edge while
        // the other panels stay on the left.
        contentLayout.setHorizontalGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(systemProxyCheckPanel)
            .addComponent(addressPortPanel)
            .addComponent(copyButtonPanel)
            .addComponent(ocButtonPanel, GroupLayout.Alignment.TRAILING)
        );

        contentLayout.setVerticalGroup(contentLayout.createSequentialGroup()
            .addComponent(systemProxyCheckPanel)
            .addComponent(addressPortPanel)
            .addComponent(copyButtonPanel)
            .addComponent(ocButtonPanel)
        );

        // Add the main panel
        add(contentPanel, BorderLayout.CENTER);

        // Window.setMinimumSize also grows the current size, so the dialog is already 580 by 320
        // by the time it is centered below.
        setPreferredSize(DIALOG_SIZE);
        setMinimumSize(DIALOG_SIZE);
        setMaximumSize(DIALOG_SIZE);

        // Being modal, setVisible(true) blocks the caller until the dialog is hidden. Closing the
        // window disposes it without firing any ActionEvent, so the listener gets neither
        // SAVE_ACTION nor CANCEL_ACTION.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);

        // Centering uses the dialog's current size, so it must come after the size calls above.
        centerOnScreen();
    }

    private void centerOnScreen() {
        // Passing null centers the window on the screen rather than over a parent component.
        setLocationRelativeTo(null);
    }

    /**
     * JCheckBox.setSelected fires no ActionEvent, so the field and button enabled states are
     * refreshed explicitly at the end.
     */
    public void setSettings(ProxySettings settings) {
        useSystemSettingsCheckbox.setSelected(settings.isUseSystemSettings());

        httpProxyAddressField.setText(settings.getHttpProxyAddress());
        httpProxyPortField.setText(settings.getHttpProxyPort());

        httpsProxyAddressField.setText(settings.getHttpsProxyAddress());
        httpsProxyPortField.setText(settings.getHttpsProxyPort());

        ftpProxyAddressField.setText(settings.getFtpProxyAddress());
        ftpProxyPortField.setText(settings.getFtpProxyPort());

        socksProxyAddressField.setText(settings.getSocksProxyAddress());
        socksProxyPortField.setText(settings.getSocksProxyPort());

        updateEnabledState();
    }

    /**
     * Builds a new ProxySettings from the raw field text. After a successful validateAndSave that
     * text is already trimmed, and it is empty when system settings are selected.
     */
    public ProxySettings getSettings() {
        ProxySettings settings = new ProxySettings();
        settings.setUseSystemSettings(useSystemSettingsCheckbox.isSelected());

        settings.setHttpProxyAddress(httpProxyAddressField.getText());
        settings.setHttpProxyPort(httpProxyPortField.getText());

        settings.setHttpsProxyAddress(httpsProxyAddressField.getText());
        settings.setHttpsProxyPort(httpsProxyPortField.getText());

        settings.setFtpProxyAddress(ftpProxyAddressField.getText());
        settings.setFtpProxyPort(ftpProxyPortField.getText());

        settings.setSocksProxyAddress(socksProxyAddressField.getText());
        settings.setSocksProxyPort(socksProxyPortField.getText());

        return settings;
    }

    /**
     * A selected check box disables all eight fields and the copy button but keeps their text; the
     * text is only cleared when validateAndSave runs. OK and Cancel are never affected.
     */
    public void updateEnabledState() {
        boolean enableProps = !useSystemSettingsCheckbox.isSelected();

        httpProxyAddressField.setEnabled(enableProps);
        httpProxyPortField.setEnabled(enableProps);
        httpsProxyAddressField.setEnabled(enableProps);
        httpsProxyPortField.setEnabled(enableProps);
        ftpProxyAddressField.setEnabled(enableProps);
        ftpProxyPortField.setEnabled(enableProps);
        socksProxyAddressField.setEnabled(enableProps);
        socksProxyPortField.setEnabled(enableProps);
        copySettingsButton.setEnabled(enableProps);
    }

    /**
     * Overwrites the other three protocols with the current HTTP values; for example, address
     * proxy.local and port 8080 appear unchanged in the HTTPS, FTP and SOCKS rows.
     */
    public void copyHttpSettings() {
        httpsProxyAddressField.setText(httpProxyAddressField.getText());
        httpsProxyPortField.setText(httpProxyPortField.getText());

        ftpProxyAddressField.setText(httpProxyAddressField.getText());
        ftpProxyPortField.setText(httpProxyPortField.getText());

        socksProxyAddressField.setText(httpProxyAddressField.getText());
        socksProxyPortField.setText(httpProxyPortField.getText());
    }

    /**
     * The one listener is attached to all four controls; calling this twice registers it twice, so
     * each click would be delivered twice.
     */
    public void addListeners(ActionListener listener) {
        okButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
        copySettingsButton.addActionListener(listener);
        useSystemSettingsCheckbox.addActionListener(listener);

        okButton.setActionCommand(SAVE_ACTION);
        cancelButton.setActionCommand(CANCEL_ACTION);
        copySettingsButton.setActionCommand(COPY_SETTINGS_ACTION);
        useSystemSettingsCheckbox.setActionCommand(USE_SYSTEM_SETTINGS_ACTION);
    }

    /**
     * Stores nothing itself. It edits the fields in place, runs the validator over all four
     * protocols, shows any errors in a modal message box and returns true only when there are
     * none, leaving persistence to the caller.
     */
    public boolean validateAndSave() {
        // Discards errors from an earlier attempt so a corrected entry is not rejected for old
        // messages.
        validator.reset();

        // If the system proxy setting is on then clear the configuration field values.
        if (useSystemSettingsCheckbox.isSelected()) {
            // With system settings on, every field is emptied before validation, and the fields
            // stay empty even if validation then fails.
            clearProxyFields();
        }

        // Trimming rewrites the visible text, so "  8080 " becomes "8080" in the field and in what
        // getSettings later returns.
        trimProxyFields();

        // Perform client-side validation
        validator.validate(httpLabelText, httpProxyAddressField.getText(),
                httpProxyPortField.getText());
        // Each protocol is validated independently with its localized label, and all four run
        // before any result is checked, so every error is collected in one pass.
        validator.validate(httpsLabelText, httpsProxyAddressField.getText(),
                httpsProxyPortField.getText());
        validator.validate(ftpLabelText, ftpProxyAddressField.getText(),
                ftpProxyPortField.getText());
        validator.validate(socksLabelText, socksProxyAddressField.getText(),
                socksProxyPortField.getText());

        // Read once so the message box and the return value agree.
        boolean hasErrors = validator.hasErrors();

        if (hasErrors) {
            // If there are any validation errors display the error then
            // do not save.
            JOptionPane.showMessageDialog(this,
                    validator.getErrorMessage(),
                    errorTitleText,
                    JOptionPane.ERROR_MESSAGE
            );
        }
        // Return true if there are no errors.
        return !hasErrors;
    }

    /**
     * Empties all eight address and port fields; used only when system settings are selected.
     */
    private void clearProxyFields() {
        clearField(httpProxyAddressField);
        clearField(httpProxyPortField);
        clearField(httpsProxyAddressField);
        clearField(httpsProxyPortField);
        clearField(ftpProxyAddressField);
        clearField(ftpProxyPortField);
        clearField(socksProxyAddressField);
        clearField(socksProxyPortField);
    }

    /**
     * An empty string is used rather than null, so later trim and getText calls always work on a
     * string.
     */
    private static void clearField(JTextField field) {
        field.setText("");
    }

    /**
     * Applies the same trim to all eight address and port fields.
     */
    private void trimProxyFields() {
        trimField(httpProxyAddressField);
        trimField(httpProxyPortField);
        trimField(httpsProxyAddressField);
        trimField(httpsProxyPortField);
        trimField(ftpProxyAddressField);
        trimField(ftpProxyPortField);
        trimField(socksProxyAddressField);
        trimField(socksProxyPortField);
    }

    /**
     * String.trim removes leading and trailing characters up to U+0020, so spaces and tabs pasted
     * around a value are dropped.
     */
    private static void trimField(JTextField field) {
        field.setText(field.getText().trim());
    }
}
