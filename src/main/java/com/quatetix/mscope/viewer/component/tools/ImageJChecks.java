package com.quatetix.mscope.viewer.component.tools;

import viewer.display.Messages;

import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Checks that ImageJ can be started before an image is handed to it: when no ImageJ (ij.jar) is known, the
 * user is asked for the folder where ImageJ is installed (or for its ij.jar), which is then remembered.
 */
public final class ImageJChecks {

    private static final Logger LOG = Logger.getLogger(ImageJChecks.class);

    private ImageJChecks() {
    }

    /**
     * @param parent the component over which the dialogs open
     * @return whether ImageJ is available (known or just located by the user)
     */
    public static boolean confirm(final Component parent) {
        File known = ImageJLauncher.getImageJFile();
        if (known != null && known.isFile()) {
            return true;
        }
        final boolean[] found = new boolean[1];
        EdtExecutor.runAndWait(new Runnable() {
            @Override
            public void run() {
                found[0] = locate(parent);
            }
        });
        return found[0];
    }

    private static boolean locate(Component parent) {
        String title = Messages.get("viewer.tools.imagej.title");
        JOptionPane.showMessageDialog(parent, Messages.get("viewer.tools.imagej.locate"), title,
            JOptionPane.INFORMATION_MESSAGE);
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File jar = toJar(chooser.getSelectedFile());
        if (jar == null) {
            JOptionPane.showMessageDialog(parent,
                Messages.get("viewer.tools.imagej.notfound", chooser.getSelectedFile().getPath()), title,
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        LOG.info("ImageJ located at " + jar);
        ImageJLauncher.setImageJFile(jar);
        return true;
    }

    /**
     * @return the ij.jar that the chosen file is or that the chosen folder holds, null when there is none
     */
    static File toJar(File chosen) {
        File jar = chosen.isDirectory() ? ImageJLauncher.getImageJJar(chosen.getPath()) : chosen;
        return jar.isFile() && jar.getName().toLowerCase().endsWith(".jar") ? jar : null;
    }
}
