package viewer.display;

import com.quatetix.mscope.common.http.HttpRequests;
import com.quatetix.mscope.common.http.HttpResponse;
import com.quatetix.mscope.common.standalone.ServerConfig;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.proxy.controller.ProxyConfigurationTool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.net.ssl.SSLException;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Prompts to reattempt server connection or configure proxy in the event of a
 * connection error.
 */
public class ConnectionTestDialog {

    private static final Logger logger = Logger.getLogger(ConnectionTestDialog.class);
    private final ServerConfig parent;
    private final ProxyConfigurationTool configTool;
    private final ResourceBundle messages;

    /**
     * Shared by all instances; each constructor call overwrites these labels from its own bundle.
     */
    private static String errorTitle;
    private static String exitButton;
    private static String retryButton;
    private static String configureButton;

    /**
     * Messages and button labels load up front, so a missing key makes getString throw
     * MissingResourceException here rather than while a dialog is being built.
     */
    public ConnectionTestDialog(ServerConfig parent) {
        this.parent = parent;
        this.configTool = new ProxyConfigurationTool();
        this.messages = ProxyResourceBundles.loadBundle();
        loadStrings(messages);
    }

    private void loadStrings(ResourceBundle bundle) {
        errorTitle = bundle.getString("connection.manager.dialog.title.error");
        exitButton = bundle.getString("connection.manager.dialog.button.exit");
        retryButton = bundle.getString("connection.manager.dialog.button.retry");
        configureButton = bundle.getString("connection.manager.dialog.button.configure.proxy");
    }

    /**
     * Attempts a connection to the configured server. If the connection
     * fails, the user is prompted to exit, retry the connection or modify
     * settings using the Proxy Config Tool.
     */
    public void testConnection() {
        // The loop ends only when a pass sets retry to false; every dialog path either sets it or
        // exits the process.
        boolean retry = true;
        do {
            // Catch order matters: ConnectException extends SocketException and
            // SSLHandshakeException extends SSLException. Each subclass must be caught first, or
            // the compiler rejects the later catch as unreachable.
            try {
                // URL and connection settings are read from parent on every pass rather than
                // cached.
                HttpResponse response = HttpRequests.get(parent.getServerUrl(), parent.getConnectionSettings(), 20000);

                int statusCode = response.getStatusCode();
                String explanation = response.getStatusMessage();
                logger.debug("Server returned: " + statusCode + " / " + explanation);

                if (response.isSuccessful()) {
                    // Connection succeeded
                    logger.debug("Connection test successful.");
                    retry = false;
                } else if (isClientError(response)) {
                    // On a client error, continue without retrying
                    retry = false;
                } else if (isServerError(response)) {
                    // 500 and 503 get the service unavailable message
                    switch (statusCode) {
                        // Only 500 and 503 offer Retry. Any other 5xx, e.g. 502, gets the
                        // Exit-only dialog in the default branch.
                        case 503:
                        case 500:
                            JLabel serviceTempUnavailableLabel = new JLabel(messages.getString(
                                    "connection.manager.dialog.message.body.service.unavailable"));
                            retry = handleChoice(showRetryDialog(serviceTempUnavailableLabel));
                            break;
                        default:
                            JLabel defaultLabel_2xx_3xx = new JLabel(messages.getString(
                                    "connection.manager.dialog.message.body.default.http.code.part.1")
                                    + " " + statusCode + "/" + explanation
                                    + messages.getString(
                                    "connection.manager.dialog.message.body.default.http.code.part.2"));
                            // An Exit-only dialog returns 0, or CLOSED_OPTION (-1) if the window
                            // is closed. handleChoice exits the process on both, so this branch
                            // never retries.
                            retry = handleChoice(showExitDialog(defaultLabel_2xx_3xx));
                    }
                } else {
                    // Reached for any status that is neither successful nor 4xx nor 5xx.
                    JLabel defaultLabel_2xx_3xx = new JLabel(messages.getString(
                            "connection.manager.dialog.message.body.default.http.code.part.1")
                            + " " + statusCode + "/" + explanation
                            + messages.getString(
                            "connection.manager.dialog.message.body.default.http.code.part.2"));
                    retry = handleChoice(showExitDialog(defaultLabel_2xx_3xx));
                }
            } catch (ConnectException ce) {
                logger.error("Connection attempt failed: " + ce.getMessage());
                // Only the "Connection refused" text offers Retry; other connect failures show
                // their raw message with Exit only.
                if (ce.getMessage().contains("Connection refused")) {
                    JLabel label = new JLabel(messages.getString(
                            "connection.manager.dialog.message.body.service.unavailable"));
                    retry = handleChoice(showRetryDialog(label));
                } else {
                    retry = handleChoice(showExceptionMessage(ce.getMessage()));
                }
            } catch (javax.net.ssl.SSLHandshakeException sslhae) {
                // Matching relies on the message text; a JSSE certificate chain failure carries
                // "PKIX path building failed".
                if (sslhae.getMessage().contains("PKIX path building failed")) {
                    logger.error("Untrusted certificate", sslhae);
                    JLabel untrustedCertificate = new JLabel(messages.getString(
                            "connection.manager.dialog.message.body.pkix.connection.failed"));

                    retry = handleChoice(showExitDialog(untrustedCertificate));
                } else {
                    retry = handleChoice(showExceptionMessage(sslhae.getMessage()));
                }
            } catch (java.net.SocketException se) {
                // Only this message text gets the truststore dialog; other socket errors show
                // their raw message.
                if (se.getMessage().contains("Error constructing implementation")) {
                    logger.error("Unable to access truststore", se);
                    JLabel accessingKeystoreProblem = new JLabel(messages.getString(
                            "connection.manager.dialog.message.body.exception.keystore.configuration"));
                    retry = handleChoice(showExitDialog(accessingKeystoreProblem));
                } else {
                    retry = handleChoice(showExceptionMessage(se.getMessage()));
                }
            } catch (SSLException ex) {
                logger.warn("Connection failed ", ex);
                retry = handleChoice(showExceptionMessage(ex.getMessage()));
            } catch (Exception ex) {
                logger.error("An error occured while testing the connection ", ex);
                // Prefixing the class keeps the text meaningful when getMessage() returns null.
                retry = handleChoice(showExceptionMessage(ex.getClass() + " : " + ex.getMessage()));
            }
        } while (retry);
    }

    /**
     * Determines whether a given HTTP response status code represents a 4xx
     * client error.
     *
     * @param response an HttpResponse containing the HTTP status code to
     *                 evaluate
     * @return true if the status code is in the 4xx range (400-499), false
     *         otherwise
     */
    private boolean isClientError(HttpResponse response) {
        int statusCode = response.getStatusCode();
        return statusCode >= 400 && statusCode <= 499;
    }

    /**
     * Determines whether a given HTTP response status code represents a 5xx
     * server error.
     *
     * @param response an HttpResponse containing the HTTP status code to
     *                 evaluate
     * @return true if the status code is in the 5xx range (500-599), false
     *         otherwise
     */
    private boolean isServerError(HttpResponse response) {
        int statusCode = response.getStatusCode();
        return statusCode >= 500 && statusCode <= 599;
    }


    /**
     * Handles the user's choice from a dialog prompting to retry connection,
     * exit the application, or configure proxy settings. Executes the
     * corresponding action: exiting the app, configuring proxy settings via
     * the Proxy Config Tool, or retrying the connection.
     *
     * @param choice the index of the selected option: 0 for Exit, 1 for Retry,
     *               2 for Configure Proxy
     * @return true to retry the connection, false otherwise
     */
    private boolean handleChoice(int choice) {
        // Any value other than 1 or 2 falls to the final else and exits, including CLOSED_OPTION
        // (-1) when the dialog window is closed.
        if (choice == 0) {
            System.exit(0);
        } else if (choice == 1) {
            return true;
        } else if (choice == 2) {
            configTool.start();
            if (configTool.getLastAction() == ProxyConfigurationTool.LastAction.SAVE) {
                // Settings are reloaded before returning true, so they are loaded before the next
                // attempt.
                ProxySettingsLoader.reload();
                return true;
            } else {
                // The proxy tool was not saved, ask again
                return handleChoice(showDefaultMessage());
            }
        } else {
            System.exit(0);
        }
        // Only reachable if System.exit returns, which it normally does not.
        return false;
    }


    /**
     * Wraps a long exception message into chunks prefixed with HTML line
     * breaks to improve legibility.
     *
     * @param input     The original long message
     * @param lineSplit The number of characters per chunk
     * @return A formatted string wrapped in HTML line breaks
     */
    private String wrapText(String input, int lineSplit) {
        // lineSplit must be positive; with 0 the index never advances. Example: 130 characters
        // with lineSplit 60 give chunks of 60, 60 and 10, each preceded by <br>.
        List<String> blocks = new ArrayList<>();
        for (int i = 0; i < input.length(); i += lineSplit) {
            String bit = input.substring(i, Math.min(i + lineSplit, input.length()));
            if (!bit.isEmpty()) {
                blocks.add("<br>" + bit);
            }
        }
        return TextUtils.joinList(blocks, "");
    }


    private int showDefaultMessage() {
        JLabel defaultMessage = new JLabel(messages.getString("connection.manager.dialog.message.body.default"));
        return showConfigureDialog(defaultMessage);
    }

    private int showExceptionMessage(String exceptionMessage) {
        // Characters per wrapped line in the exception label.
        int charLineDisplayCutoff = 60;
        String exceptionTitle = exceptionMessage;
        if (exceptionMessage.length() > charLineDisplayCutoff) {
            exceptionTitle = exceptionMessage.substring(0, charLineDisplayCutoff) + "...";
        }

        // JLabel renders the <br> tags only when the text starts with <html>, which depends on the
        // bundle's part 1.
        JLabel exceptionLabel = new JLabel(messages.getString("connection.manager.dialog.message.body.exception.default.part.1")
                + " " + wrapText(exceptionMessage, charLineDisplayCutoff)
                + messages.getString("connection.manager.dialog.message.body.exception.default.part.2"));

        return showExitDialog(exceptionLabel);
    }

    private int showConfigureDialog(Object component) {
        // Array order must match handleChoice: index 0 Exit, 1 Retry, 2 Configure.
        Object[] options = {exitButton, retryButton, configureButton};
        return showOptionDialog(errorTitle, component, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, options);
    }

    private int showRetryDialog(Object component) {
        // Exit and Retry keep indexes 0 and 1, so handleChoice reads them the same way.
        Object[] options = {exitButton, retryButton};
        return showOptionDialog(errorTitle, component, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, options);
    }

    private int showExitDialog(Object component) {
        Object[] options = {exitButton};
        return showOptionDialog(errorTitle, component, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, options);
    }

    private int showOptionDialog(String title, Object component, int optionsType, int messageType, Object[] options) {
        // Returns the index of the chosen option, or CLOSED_OPTION (-1) if the window is closed.
        // options[0], Exit, is the default button.
        return JOptionPane.showOptionDialog(null,
                component,
                title,
                optionsType,
                messageType,
                null,
                options,
                options[0]);
    }

}
