/*
 * Prompts for a save path with a Swing file chooser that starts in the directory kept in a shared
 * store and preselects a suggested name. The selected file goes through the converter, and an
 * existing target needs overwrite confirmation, where a refusal reopens the dialog. On success the
 * file's parent directory is written back to the store and the absolute path is returned;
 * cancelling returns NONE.
 */
package viewer.display;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import com.quatetix.mscope.common.util.TextUtils;

/**
 * Default implementation of PathChooser based on JFileChooser 
 */
public class FilePathChooser implements PathChooser {
	private final ValueStore<File> lastDirectory;
	private final JComponent parent;

	FilePathChooser(ValueStore<File> lastDirectory, JComponent parent) {
		this.lastDirectory = lastDirectory;
		this.parent = parent;
	}

	@Override
	public String choose(String suggested, ImageFileConverter converter) {
		JFileChooser chooser = new JFileChooser();
	    File lastDir = lastDirectory.getValue();
	    // A remembered directory that has since been deleted is ignored, and the chooser keeps its
	    // default directory.
	    if(null != lastDir && lastDir.exists()) {
            chooser.setCurrentDirectory(lastDir);
        }

        if(!TextUtils.isEmpty(suggested)) {
            chooser.setSelectedFile(new File(suggested));
        }

        int saveResult;
        File toSave = null;
        // Repeats until the user cancels or approves a file that is new or confirmed for
        // overwrite; resetting toSave to null is what asks again.
        do {
            saveResult = chooser.showSaveDialog(parent);
            if(saveResult == JFileChooser.APPROVE_OPTION) {
                toSave = converter.convert(chooser.getSelectedFile());
                if(toSave.exists()) {
                    if(confirmOverwrite(toSave) != JOptionPane.YES_OPTION) {
                        toSave = null;
                    }
                }
            }
        } while (saveResult == JFileChooser.APPROVE_OPTION && toSave == null);

	    if(null != toSave) {
		    lastDirectory.setValue(toSave.getParentFile());
		    return toSave.getAbsolutePath();
	    } else {
		    return NONE;
	    }

    }

	private int confirmOverwrite(File fileName) {
		String title = Messages.get("viewer.snapshot.file.exists.title");
		String message = Messages.get("viewer.snapshot.file.exists.msg",
				fileName.getAbsolutePath());
		String yesOption = Messages.get("viewer.snapshot.file.exists.yes");
		String noOption = Messages.get("viewer.snapshot.file.exists.no");
		Object[] options = {yesOption, noOption};
		// The second option, No, is the default; closing the dialog returns a value other than
		// YES_OPTION, so it counts as a refusal.
		int n = JOptionPane.
				showOptionDialog(parent,
						message,
						title,
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						options,
						options[1]);
		return n;
	}
}
