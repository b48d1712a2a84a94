/*
 * Checks the Java runtime and available memory at the AUXILIARY_SETUP stage and warns the user in
 * a modal dialog about each check that does not pass. The plugin constructor builds a
 * SystemConfiguration holding the OS, the parsed Java version and the memory resources queried
 * later. SystemCheckPlugin runs every SystemTest against it, skips tests the user has muted
 * through per-user Preferences, and hands the rest to PopupController. PopupController builds a
 * SystemReqPopup, whose dispose reports the do-not-show-again checkbox back; the step then stores
 * a true preference for each listed test. Stopping the step disposes any dialog still held.
 */
package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.ImageUtils;
import viewer.display.ViewerConfig;
import viewer.display.ValueProvider;
import viewer.display.Messages;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.OS;
import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.common.Version2;
import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.resources.space.memory.MemoryResources;
import com.quatetix.mscope.commonviewer.common.view.AntialiasedTextPane;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.ViewerWindow;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class SystemCheckFunctionality extends ViewerLifecyclePlugin {
    private static final Logger logger = Logger.getLogger(SystemCheckFunctionality.class);

    public SystemCheckFunctionality(LifecycleContext context) {
        super(context);

        // Create system configuration
        Version2 version = Version2.parse(System.getProperty("java.version"));
        logger.info("Detected java version " + version.getMajor() + "." + version.getMinor() + " u" + version.getPatch() + " (" + System.getProperty("java.version") + ")");
        // Built once per plugin instance, so every test in one run sees the same OS and version
        // values.
        SystemConfiguration configuration = new SystemConfiguration(OS.current(), version, Runtime.getRuntime().availableProcessors(), MemoryResources.getInstance());

        // Create plugin steps
        addStep(new SystemCheckPlugin(new PopupController(configuration, context), configuration, this));
    }

    static class SystemCheckPlugin extends ViewerLifecycleStep {
        private final PopupController popupController;
        private final SystemConfiguration systemConfiguration;
        private final Preferences preferences;

        SystemCheckPlugin(PopupController popupController, SystemConfiguration systemConfiguration, ViewerLifecyclePlugin plugin) {
            super(plugin);
            this.popupController = popupController;
            this.systemConfiguration = systemConfiguration;

            // Per-user preference node in which each SystemTest name is a boolean key; once a key
            // is true, that test is muted on later starts.
            this.preferences = Preferences.userRoot().node("com.aurorainteractive.mscope.viewer.warnings.dont_show");
        }

        @Override
        public void start() {
            // EnumSet iterates in declaration order, so the dialog always lists collected tests in
            // the order LOW_MEMORY, OUTDATED_JAVA, UNTESTED_JAVA.
            EnumSet<SystemTest> failedTests = EnumSet.noneOf(SystemTest.class);

            for (SystemTest systemTest : SystemTest.values()) {
                boolean suppressed = preferences.getBoolean(systemTest.getName(), false);

                // A test is collected when it is not muted and its predicate returns false, since
                // isFailing hands back the predicate result unchanged. Example: a memory figure of
                // 314572800 is below 419430400, so LOW_MEMORY's predicate returns false and
                // LOW_MEMORY is added unless its preference key is true.
                if (!suppressed && !systemTest.isFailing(systemConfiguration)) {
                    failedTests.add(systemTest);
                }
            }

            // When every test passes or is muted, no dialog is created and PopupController keeps a
            // null dialog.
            if (!failedTests.isEmpty()) {
                showPopup(failedTests);
            }
        }

        /**
         * The callback fires from the dialog's dispose, and only a true value writes anything:
         * each listed test's key is set to true and the node is flushed. A BackingStoreException
         * is logged and not rethrown, so the values may not reach persistent storage.
         */
        protected void showPopup(final Iterable<SystemTest> failedTests) {
            this.popupController.show(failedTests, new ValueHolder<Boolean>() {
                                          @Override
                                          public void set(Boolean doNotShowAgain) {
                                              if (doNotShowAgain) {
                                                  // If the checkbox 'do not show again' was checked
                                                  // Set the preference 'test.getName()' to true
                                                  for (SystemTest test : failedTests) {
                                                      preferences.putBoolean(test.getName(), true);
                                                  }
                                                  try {
                                                      preferences.flush();
                                                  } catch (BackingStoreException e) {
                                                      logger.error(e);
                                                  }
                                              }
                                          }
                                      });
        }

        @Override
        public void stop() {
            // Disposes a dialog still held from show; because SystemReqPopup.dispose invokes the
            // callback, this reports the checkbox value once more.
            this.popupController.destroy();
        }

        public ViewerLifecycleStage getViewerStage() {
            return ViewerLifecycleStage.AUXILIARY_SETUP;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return getViewerStage();
        }
    }

    /**
     * Java 8 passes only with minor 0 and patch 431 or more, or with any higher minor, and every
     * major above 8 passes. Examples: 8.0.431 is true, 8.0.430 false, 8.1.0 true, 11.0.0 true and
     * 7.0.999 false.
     */
    private static boolean isRecentJava(Version2 version) {
        int major = version.getMajor();
        int minor = version.getMinor();
        int patch = version.getPatch();

        return major == 8 && minor == 0 && patch >= 431
                || major == 8 && minor > 0
                || major > 8;
    }

    /**
     * Only WINDOWS and UNIX count; every other OS value falls to default and returns false.
     */
    private static boolean isSupportedOs(OS os) {
        switch (os) {
            case WINDOWS:
            case UNIX:
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps the most recent dialog so destroy can dispose it; each show call replaces the
     * reference.
     */
    static class PopupController implements Destroyable {
        private final SystemConfiguration systemConfiguration;
        private final LifecycleContext context;
        private JDialog dialog;

        PopupController(SystemConfiguration systemConfiguration, LifecycleContext context) {
            this.systemConfiguration = systemConfiguration;
            this.context = context;
        }

        /**
         * The dialog is modal, so setVisible(true) blocks the calling thread until the dialog is
         * closed.
         */
        void show(Iterable<SystemTest> failedTests, final ValueHolder<Boolean> dontShowAgainCallback) {
            // Find a frame we can attach to.
            Component parent = ViewerWindow.getInstance().getRootContainer();
            // Walks up the container chain to the nearest Frame; if none is found, parent ends as
            // null and the dialog has no owner frame of its own.
            while (parent != null && !(parent instanceof Frame)) {
                parent = parent.getParent();
            }
            dialog = new SystemReqPopup((Frame) parent, failedTests, dontShowAgainCallback, systemConfiguration, context);
            dialog.setVisible(true);
        }

        @Override
        public void destroy() {
            // Destroy the dialog
            if (dialog != null) {
                dialog.dispose();
            }
        }
    }

    /**
     * Modal dialog listing the collected tests; its dispose reports the checkbox state to the
     * callback.
     */
    private static class SystemReqPopup extends JDialog {
        /**
         * Starts false, so closing without touching the checkbox reports false and nothing is
         * stored.
         */
        private final ValueProvider<Boolean> doNotShowAgainProvider = new ValueProvider<Boolean>(false);
        private final Iterable<SystemTest> failedTests;
        private final ValueHolder<Boolean> dontShowAgainCallback;
        private final SystemConfiguration systemConfiguration;
        private final LifecycleContext dataExchange;

        private SystemReqPopup(Frame parent, Iterable<SystemTest> failedTests, ValueHolder<Boolean> dontShowAgainCallback, SystemConfiguration systemConfiguration, LifecycleContext dataExchange) {
            super(parent, Messages.get("viewer.warning.title", new Object[0]), true);

            this.failedTests = failedTests;
            this.dontShowAgainCallback = dontShowAgainCallback;
            this.systemConfiguration = systemConfiguration;
            this.dataExchange = dataExchange;

            buildContent();
        }

        private void buildContent() {
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    // Get the parent container to position the dialog
                    Container parent = ViewerWindow.getInstance().getRootContainer();

                    // Set basic properties
                    setLocationRelativeTo(parent);
                    setAlwaysOnTop(true);
                    // DISPOSE_ON_CLOSE makes the window's close control call dispose, so closing
                    // the window reports the checkbox value just as OK does.
                    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                    // Create label for the title
                    JTextPane titleLabel = new AntialiasedTextPane("<html><body><h1>" + Messages.get("viewer.warning.title", new Object[0]) + "</h1></body></html>");

                    // Create text pane for the details text
                    JTextPane detailsTextPane = new AntialiasedTextPane();

                    // Display information about all the failed tests as html
                    StringBuilder builder = new StringBuilder();
                    builder.append("<html><body>");
                    // Each test becomes an h2 title plus a div holding its message. The details
                    // and a preceding br are added only when the details are non-empty; for
                    // example, LOW_MEMORY on a supported setup with a blank portal URL gets no br.
                    for (SystemTest failedTest : failedTests) {
                        builder.append("<h2>")
                                .append(failedTest.getTitle())
                                .append("</h2>")
                                .append("<div>")
                                .append(failedTest.getMessage());
                        // Passes the context's model, which ConfigLoadPlugin stores during
                        // configuration setup and from which LOW_MEMORY reads its portal URL.
                        String details = failedTest.getDetails(systemConfiguration, dataExchange.getModel());

                        if (!TextUtils.isEmpty(details)) {
                            builder.append("<br>")
                                    .append(details);
                        }
                        builder.append("</div>");
                    }
                    builder.append("</body></html>");
                    detailsTextPane.setText(builder.toString());

                    // Create checkbox 'do not show again'
                    final JCheckBox doNotShowAgain = new JCheckBox(Messages.get("viewer.warning.donotshowagain", new Object[0]));
                    doNotShowAgain.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Mirrors the checkbox into the provider on every toggle, and the
                            // provider is what dispose reads.
                            doNotShowAgainProvider.setValue(doNotShowAgain.isSelected());
                        }
                    });

                    //Create a 'ok' button
                    final JButton okBtn = new JButton(Messages.get("viewer.warning.ok", new Object[0]));
                    okBtn.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent actionEvent) {
                            dispose();
                        }
                    });

                    // Build the gridbag layout
                    final JPanel rootPanel = new JPanel(new GridBagLayout());
                    rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                    setLayout(new BorderLayout());
                    setContentPane(rootPanel);

                    // Add the image
                    JLabel warningImage = new JLabel(new ImageIcon(ImageUtils.loadImageOrPlaceholder("images/warning.png", 48, 48)));
                    warningImage.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

                    GridBagConstraints constraints = new GridBagConstraints();
                    constraints.insets = new Insets(5, 5, 5, 5);
                    constraints.gridx = 0;
                    constraints.gridy = 0;
                    rootPanel.add(warningImage, constraints);

                    // Add the title label
                    constraints.gridx = 1;
                    constraints.gridwidth = 2;
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                    rootPanel.add(titleLabel, constraints);

                    // Add scroll pane with the details label
                    constraints.gridy = 1;
                    // Weights of 1.0 give the details pane all the extra width and height when the
                    // dialog grows.
                    constraints.fill = GridBagConstraints.BOTH;
                    constraints.weightx = 1.0;
                    constraints.weighty = 1.0;
                    rootPanel.add(new JScrollPane(detailsTextPane), constraints);

                    // Add the checkbox
                    constraints.gridy = 2;
                    constraints.gridx = 1;
                    constraints.gridwidth = 1;
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                    constraints.weightx = 1.0f;
                    // weighty goes back to 0 so the checkbox and button row keeps its preferred
                    // height.
                    constraints.weighty = 0f;
                    doNotShowAgain.setAlignmentX(Component.LEFT_ALIGNMENT);
                    rootPanel.add(doNotShowAgain, constraints);

                    // Add the OK button
                    constraints.fill = GridBagConstraints.NONE;
                    constraints.weightx = 0;
                    constraints.gridx = 2;
                    okBtn.setAlignmentX(Component.RIGHT_ALIGNMENT);
                    rootPanel.add(okBtn, constraints);

                    // Pack the dialog and set its background
                    pack();
                    titleLabel.setBackground(getBackground());
                    detailsTextPane.setBackground(getBackground());
                    doNotShowAgain.setBackground(getBackground());
                }
            });
        }

        @Override
        public void dispose() {
            // The finally block disposes the window even if the callback throws.
            try {
                // Pass the 'do not show again' choice to the callback before the dialog is
                // disposed.
                dontShowAgainCallback.set(doNotShowAgainProvider.getValue());
            } finally {
                super.dispose();
            }
        }
    }

    /**
     * Each constant pairs a name, used both as the preference key and inside message keys, with a
     * predicate that returns true when the system meets the requirement. For example,
     * OUTDATED_JAVA's title key is viewer.warning.outdated_java_version.title.
     */
    enum SystemTest {
        LOW_MEMORY("low_memory", new TestPredicate() {
            @Override
            public boolean test(SystemConfiguration configuration) {
                // Less than 400MB is too low
                return configuration.getMemory() >= 419430400L;
            }
        }) {
            @Override
            public String getDetails(SystemConfiguration configuration, ViewerConfig viewerConfig) {
                // Link to the confluence page unless Java and OS are supported, then to the portal
                if (!isRecentJava(configuration.getVersion()) || !isSupportedOs(configuration.getOs())) {
                    return "<a href=\"" + Messages.get("viewer.warning.low_memory.link.confluence.url", new Object[0]) + "\">" + translateKey("viewer.warning.low_memory.link.confluence.text") + "</a>";
                } else {
                    // The portal branch needs viewerConfig from the context; with recent Java on a
                    // supported OS and an empty portal URL, the result is empty and no details
                    // line is shown.
                    String portalUrl = viewerConfig.getPortalUrl();
                    if (!TextUtils.isEmpty(portalUrl)) {
                        return "<a href=\"" + portalUrl + "\">" + translateKey("viewer.warning.low_memory.link.portal.text") + "</a>";
                    } else {
                        return "";
                    }
                }
            }
        },
        OUTDATED_JAVA("outdated_java_version", new TestPredicate() {
            @Override
            public boolean test(SystemConfiguration configuration) {
                // Must be Java 8u431+
                Version2 version = configuration.getVersion();
                // Compared by reference, so only the UNKNOWN constant itself passes here. An
                // unknown version is therefore not reported as outdated, while UNTESTED_JAVA below
                // reports it.
                return version == Version2.UNKNOWN || isRecentJava(version);
            }
        }) {
            @Override
            public String getDetails(SystemConfiguration configuration, ViewerConfig viewerConfig) {
                // Link full java download site
                return getJavaVersionLink();
            }
        },
        UNTESTED_JAVA("untested_java_version", new TestPredicate() {
            @Override
            public boolean test(SystemConfiguration configuration) {
                // Must be Java 21 max
                Version2 version = configuration.getVersion();
                // Example: major 17 passes and major 22 fails; UNKNOWN fails, so an unparsed
                // version is reported as untested unless muted.
                return version != Version2.UNKNOWN && version.getMajor() <= 21;
            }
        }) {
            @Override
            public String getDetails(SystemConfiguration configuration, ViewerConfig viewerConfig) {
                // Link full java download site
                return getJavaVersionLink();
            }
        };

        private final String testName;
        private final TestPredicate test;

        SystemTest(String testName, TestPredicate test) {
            this.testName = testName;
            this.test = test;
        }

        public String getName() {
            return testName;
        }

        /**
         * Returns the predicate result as is, which is true when the requirement holds; start
         * treats false as the case to report.
         */
        public boolean isFailing(SystemConfiguration configuration) {
            return test.test(configuration);
        }

        public String getTitle() {
            return translate("viewer.warning." + testName + ".title");
        }

        public String getMessage() {
            return translate("viewer.warning." + testName + ".message");
        }

        /**
         * Default of empty text; every constant here overrides it with a link.
         */
        public String getDetails(SystemConfiguration configuration, ViewerConfig viewerConfig) {
            return "";
        }

        private static String getJavaVersionLink() {
            return "<a href=\"" + Messages.get("viewer.warning.java_version.link.url", new Object[0]) + "\">" +
                    translate("viewer.warning.java_version.link.text") + "</a>";
        }

        private static String translate(String key) {
            return Messages.get(key, new Object[0]);
        }

        static String translateKey(String key) {
            return translate(key);
        }

        private interface TestPredicate {
            boolean test(SystemConfiguration configuration);
        }
    }

    /**
     * Only OS and version are fixed at construction; getMemory asks MemoryResources on each call,
     * so its value can differ between calls.
     */
    static class SystemConfiguration {
        private final OS os;
        private final Version2 version;
        private final int processorCount;
        private final MemoryResources memoryResources;

        public SystemConfiguration(OS os, Version2 version, int processorCount, MemoryResources memoryResources) {
            this.os = os;
            this.version = version;
            this.processorCount = processorCount;
            this.memoryResources = memoryResources;
        }

        public OS getOs() {
            return os;
        }

        public Version2 getVersion() {
            return version;
        }

        public long getMemory() {
            return memoryResources.getTotalMemory();
        }
    }
}
