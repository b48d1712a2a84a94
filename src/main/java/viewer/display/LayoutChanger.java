/*
 * Builds an action that toggles the viewport grid between a fixed rows-by-columns layout and a
 * single cell. Running it reads the current grid from the shared parameter state. When the grid
 * already has the target shape it collapses to 1x1, otherwise it resizes to the target through
 * LayoutUtils, which takes new viewers from the pool or reclaims surplus ones. A grid whose shape
 * is the transpose of the target is first transposed with expandTransform.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.viewer.context.application.impl.ArrayCellGrid;
import com.quatetix.mscope.viewer.context.application.impl.DetailedCellGrid;
import com.quatetix.mscope.viewer.context.application.impl.ViewerParameter;

import java.util.Collections;

public class LayoutChanger implements ActionFactoryProvider {
	
	private final StateSource<ViewerParameter> parameters;
	private final ViewerPool<ViewerController> viewers;
	private final int rows;
	private final int columns;
	
	public LayoutChanger(final int rows, final int columns, 
			final StateSource<ViewerParameter> parameters, final ViewerPool<ViewerController> viewers) {
		this.rows = rows;
		this.columns = columns;
		this.parameters = parameters;
		this.viewers = viewers;
	}

	@Override
	public Action2 createAction(final String description) {
		return new Action2() {
			
			@Override
			public void run() throws Exception {
				DetailedCellGrid grid = parameters.get(ViewerParameter.viewportGridKey);
				// Example: with rows=2 and columns=3, a grid of 2 columns and 3 rows matches here.
				// The checks below still use the grid read before the transpose, so that grid then
				// goes through applyLayout(2, 3).
				if ((grid.getColumnCount() == rows && grid.getRowCount() == columns)) {
					LayoutUtils.applyTransform(expandTransform, parameters, viewers);
				}
				if (grid.getColumnCount() == columns && grid.getRowCount() == rows) {
					// A 1x1 target is already the collapsed size, so nothing is done. For example,
					// a 2x2 target on a 2x2 grid becomes 1x1.
					if (columns > 1 || rows > 1) {
						LayoutUtils.applyLayout(1, 1, parameters, viewers);
					}
				} else {
					// Any other shape is resized to rows by columns, keeping the cells where the
					// old and new sizes overlap.
					LayoutUtils.applyLayout(rows, columns, parameters, viewers);
				}
			}
		};
	}

	/**
	 * Cell (row y, column x) is stored at index [x][y], which swaps rows and columns. No viewer is
	 * created or dropped, so the disposal list is empty.
	 */
	private static final LayoutUtils.LayoutTransform expandTransform = new LayoutUtils.LayoutTransform() {
		@Override
		public Pair<DetailedCellGrid, Iterable<Destroyable>> transform(DetailedCellGrid grid, ViewerPool<ViewerController> viewers) {
			ViewerController[][] cells = new ViewerController[grid.getColumnCount()][grid.getRowCount()];
			for (int y = 0; y < grid.getRowCount(); y++) {
				for (int x = 0; x < grid.getColumnCount(); x++) {
					cells[x][y] = grid.getCellDetail(y, x);
				}
			}
			return new Pair<DetailedCellGrid, Iterable<Destroyable>>(new ArrayCellGrid(cells), Collections.<Destroyable>emptyList());
		}
	};
	
}
