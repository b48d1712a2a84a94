/*
 * Shows the zoom levels the resolver returns for an ROI in a Swing selection dialog, each labelled
 * with its resulting image size, and returns the chosen level. An empty list produces an error
 * message and null, as does cancelling the dialog.
 */
package viewer.display;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.util.CollectionUtils;

/**
 * Picks resolution from a message dialog.
 */
class ResolutionPickerDialog implements ResolutionPicker {

	private ItemResolver resolutionSource;
	private JComponent parent;

	ResolutionPickerDialog(ItemResolver resolutionSource, JComponent parent) {
		this.resolutionSource = resolutionSource;
		this.parent = parent;
	}

	@Override
	public ZoomLevel pick(Bounds roi, PaintedImagePosition pos) {
		ArrayList<Pair<ZoomLevel, ImageSize>> options = CollectionUtils.toList(resolutionSource.resolve(roi, pos));
		
		if(options.isEmpty()) {
			String message = Messages.get("viewer.snapshot.resolution.error_message");
			String title = Messages.get("viewer.snapshot.resoution.error_Title");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Preselects the last option unless one has exactly the current zoom's scale: with scales
		// 0.25, 0.5, 1.0 and current 0.5 it is index 1, with current 0.3 index 2; if several
		// match, the last one wins.
		int selectedIndex = options.size() - 1;
		ResolutionOption[] dialogOptions = new ResolutionOption[options.size()];
		for (int i = 0; i < options.size(); i++) {
			Pair<ZoomLevel, ImageSize> option = options.get(i);
			dialogOptions[i] = new ResolutionOption(option);
			if(option.first.getScale() == pos.getLayout().getZoom().getScale()) {
				selectedIndex = i;
			}
		}

		String message = Messages.get("viewer.snapshot.resolution");
		String title = Messages.get("viewer.snapshot.available");

		ResolutionOption selection = (ResolutionOption) JOptionPane.showInputDialog(parent,
				message, title,
				JOptionPane.PLAIN_MESSAGE, null,
				dialogOptions, dialogOptions[selectedIndex]);


		// Report the user's selection.
		if (selection != null) {
			return selection.getResolution();
		}
		return null;
	}


	/**
	 * Wraps one option so the dialog shows its toString, the level name followed by the size such
	 * as (2048x1536), and hands back the zoom level.
	 */
	private static class ResolutionOption {
		private Pair<ZoomLevel,ImageSize> entry;

		private ResolutionOption(Pair<ZoomLevel, ImageSize> entry) {
			this.entry = entry;
		}

		@Override
		public String toString() {
			return entry.first.getName() + " (" 
									+ entry.second.getWidth() + "x" 
							+ entry.second.getHeight() + ")";
		}

		public ZoomLevel getResolution() {
			return entry.first;
		}
	}
    
}
