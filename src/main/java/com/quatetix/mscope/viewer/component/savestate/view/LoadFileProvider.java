package com.quatetix.mscope.viewer.component.savestate.view;

import com.quatetix.mscope.common.ValuePrompt;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.ViewerWindow;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Asks the user for a viewer state file to load.
 */
public class LoadFileProvider implements ValuePrompt<File> {

    private final String title;
    private final FileFilter filter;

    /**
     * @param title the title of the file dialog
     * @param filter the files offered
     */
    public LoadFileProvider(String title, FileFilter filter) {
        this.title = title;
        this.filter = filter;
    }

    /**
     * @return the chosen file, null when the user cancels
     */
    @Override
    public File prompt() {
        final File[] chosen = new File[1];
        EdtExecutor.runAndWait(new Runnable() {
            @Override
            public void run() {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle(title);
                chooser.setFileFilter(filter);
                chooser.setAcceptAllFileFilterUsed(false);
                if (chooser.showOpenDialog(ViewerWindow.getInstance().getRootComponent())
                    == JFileChooser.APPROVE_OPTION) {
                    chosen[0] = chooser.getSelectedFile();
                }
            }
        });
        return chosen[0];
    }
}
