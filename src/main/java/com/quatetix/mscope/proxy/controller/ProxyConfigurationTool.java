package com.quatetix.mscope.proxy.controller;

import viewer.display.ProxySettings;
import viewer.display.ProxySettingsStore;

import com.quatetix.mscope.proxy.ui.ProxySettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

/**
 * A tool for configuring proxy settings for an mScope client. The {@code
 * ProxyConfigurationTool} opens a {@link ProxySettingsDialog}, which allows the
 * user to make configuration changes, and saves them when confirmed.
 */
public class ProxyConfigurationTool implements ActionListener {
    private static final Logger LOG = Logger.getLogger(ProxyConfigurationTool.class);

    // The dialogue displayed to prompt user for config changes
    private ProxySettingsDialog settingsDialog;

    // The last action the user took, save or cancel
    private LastAction lastAction = LastAction.CANCEL;

    /**
     * This records how the dialog was last closed. It starts as CANCEL until a save passes
     * validation.
     */
    public enum LastAction {
        SAVE,
        CANCEL
    }

    /**
     * The dialog is modal, so once start() returns this value reflects the user's choice. Closing
     * the window frame sends no action and leaves it unchanged.
     */
    public LastAction getLastAction() {
        return lastAction;
    }

    public ProxyConfigurationTool() {
        // Create the GUI
        settingsDialog = new ProxySettingsDialog();
        // This registers the tool for all four commands the dialog's controls emit.
        settingsDialog.addListeners(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        if (action.equals(ProxySettingsDialog.SAVE_ACTION)) {
            save();
        } else if (action.equals(ProxySettingsDialog.CANCEL_ACTION)) {
            cancel();
        } else if (action.equals(ProxySettingsDialog.COPY_SETTINGS_ACTION)) {
            settingsDialog.copyHttpSettings();
        } else if (action.equals(ProxySettingsDialog.USE_SYSTEM_SETTINGS_ACTION)) {
            settingsDialog.updateEnabledState();
        } else {
            // Only the four command constants from ProxySettingsDialog are expected. Anything else
            // is treated as a programming error.
            throw new IllegalStateException("Unkwown action command" + action);
        }

    }

    /**
     * Start the Proxy Configuration Tool
     */
    public void start() {
        LOG.debug("Starting Proxy Configuration Tool");
        ProxySettings settings = ProxySettingsStore.loadSettings();
        settingsDialog.setSettings(settings);
        // The dialog is modal, so this call blocks until the dialog is hidden.
        settingsDialog.setVisible(true);
    }

    /**
     * When validation fails the dialog stays open and lastAction is unchanged. The user can
     * correct the fields and press save again.
     */
    private void save() {
        // On Save validate the entry
        if (settingsDialog.validateAndSave()) {
            // Store the updated settings
            ProxySettingsStore.saveSettings(settingsDialog.getSettings());

            // This is set before closing, because closing unblocks start() and callers then read
            // it.
            lastAction = LastAction.SAVE;
            // Close the dialog if we are valid.
            closeDialog();
        }
    }

    private void cancel() {
        lastAction = LastAction.CANCEL;
        closeDialog();
    }

    private void closeDialog() {
        settingsDialog.setVisible(false);
        // Disposing releases the dialog's native resources once the user has finished with it.
        settingsDialog.dispose();
    }

    public static void main(String[] args) {
        ProxyConfigurationTool tool = new ProxyConfigurationTool();
        tool.start();
    }
}
