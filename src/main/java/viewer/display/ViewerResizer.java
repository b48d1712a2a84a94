/*
 * Builds an action that resizes the viewport grid to the width and height of a MediaType2 value
 * through LayoutUtils.applyLayout.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.viewer.context.application.impl.DetailedCellGrid;
import com.quatetix.mscope.viewer.context.application.impl.ViewerParameter;

public class ViewerResizer implements ActionFactory<MediaType2> {
	
	private final StateSource<ViewerParameter> parameters;
	private final ViewerPool<ViewerController> viewers;
	
	public ViewerResizer(final StateSource<ViewerParameter> parameters, final ViewerPool<ViewerController> viewers) {
		this.parameters = parameters;
		this.viewers = viewers;
	}
	
	@Override
	public Action2 createAction(final MediaType2 size, final String description) {
		return new Action2() {
			
			@Override
			public void run() throws Exception {
				DetailedCellGrid grid = parameters.get(ViewerParameter.viewportGridKey);
				int width = size.getWidth();
				int height = size.getHeight();
				// A grid that already has the requested column and row counts is left alone, so no
				// parameter transaction runs and no viewer is created or destroyed.
				if (grid.getColumnCount() != width || grid.getRowCount() != height) {
					LayoutUtils.applyLayout(width, height, parameters, viewers);
				}
			}
		};
	}

}
