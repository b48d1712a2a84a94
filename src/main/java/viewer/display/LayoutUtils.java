/*
 * Rebuilds the viewport grid held in the shared viewer parameters. A LayoutTransform turns the
 * current grid into a new one plus the objects it no longer needs. applyTransform runs that
 * transform inside a parameter transaction, keeps the active viewport inside the new grid, stores
 * the grid, and destroys the leftovers only after the transaction has returned. ResizeLayout is
 * the transform for plain size changes, and clearLayout destroys every cell before installing the
 * empty grid.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.viewer.context.application.impl.ArrayCellGrid;
import com.quatetix.mscope.viewer.context.application.impl.DetailedCellGrid;
import com.quatetix.mscope.viewer.context.application.impl.ViewerParameter;

import java.util.LinkedList;
import java.util.List;

public class LayoutUtils {

	static void applyLayout(int rows, int columns, 
			StateSource<ViewerParameter> parameters, ViewerPool<ViewerController> viewers) throws Exception  {
		applyTransform(new ResizeLayout(rows, columns), parameters, viewers);
	}

	static void applyTransform(final LayoutTransform transform, 
			final StateSource<ViewerParameter> parameters, final ViewerPool<ViewerController> viewers) throws Exception {
		// The transaction body returns nothing, so the objects to dispose are carried out of it
		// through this holder.
		final ResultHolder<Iterable<Destroyable>> results = new ResultHolder<>();
		parameters.update(new ParameterTransaction<ViewerParameter>() {
			@Override
			public void apply(ParameterEditor<ViewerParameter> edit) {
				// The input grid is read through the editor, so the transform sees the state
				// inside this transaction.
				Pair<DetailedCellGrid, Iterable<Destroyable>> ret = transform.transform(edit.get(ViewerParameter.viewportGridKey), viewers);
				DetailedCellGrid grid = ret.first;
				// The active viewport is read from parameters, not the editor. If the new grid
				// doesn't contain it, the top-left cell's viewport becomes active, so the new grid
				// needs at least one cell here.
				if (!grid.contains(parameters.get(ViewerParameter.activeViewportKey))) {
					edit.set(ViewerParameter.activeViewportKey, grid.getCellDetail(0, 0).getViewportComponent());
				}
				edit.set(ViewerParameter.viewportGridKey, grid);
				results.set(ret.second);
			}
		});
		// Disposal runs after update returns, so the new grid is already stored before any
		// reclaimed viewer is destroyed.
		for (Destroyable destroy : results.get()) {
			destroy.destroy();
		}
	}

	/**
	 * Every cell is destroyed while the old grid is still stored, and only then is the grid
	 * replaced with EMPTY3 in a separate transaction.
	 */
	public static void clearLayout(final StateSource<ViewerParameter> parameters) {
		final DetailedCellGrid grid = parameters.get(ViewerParameter.viewportGridKey);
		for (int x = 0; x < grid.getColumnCount(); x++) {
			for (int y = 0; y < grid.getRowCount(); y++) {
				grid.getCellDetail(y, x).destroy();
			}
		}

		parameters.update(new ParameterTransaction<ViewerParameter>() {
			@Override
			public void apply(ParameterEditor<ViewerParameter> edit) {
				edit.set(ViewerParameter.viewportGridKey, DetailedCellGrid.EMPTY3);
			}
		});
	}

	/**
	 * A function that converts a detailed cell grid into a new one with different spatial configuration.
	 */
	interface LayoutTransform {
		Pair<DetailedCellGrid, Iterable<Destroyable>> transform(DetailedCellGrid input, ViewerPool<ViewerController> viewers);
	}
	
	static class ResizeLayout implements LayoutTransform {
		
		private final int rows;
		private final int columns;
		ResizeLayout(int rows, int columns) {
			this.rows = rows;
			this.columns = columns;
		}
		
		@Override
		public Pair<DetailedCellGrid, Iterable<Destroyable>> transform(DetailedCellGrid input, ViewerPool<ViewerController> viewers) {
			// Walks the larger of the old and new sizes. Example: old 2 rows x 3 columns resized
			// to 3 rows x 2 columns keeps rows 0-1 of columns 0-1 and creates row 2 of columns 0-1
			// from the pool. It reclaims column 2 of rows 0-1, and skips cell (2, 2), which lies
			// in neither grid.
			List<Destroyable> reclaimed = new LinkedList<>();
			int oldWidth = input.getColumnCount();
			int oldHeight = input.getRowCount();
			// Indexed [row][column], matching getCellDetail(row, column) on the input.
			ViewerController[][] grid = new ViewerController[rows][columns];
			for (int y = 0; y < Math.max(rows, oldHeight); y++) {
				for (int x = 0; x < Math.max(columns, oldWidth); x++) {
					if (x < Math.min(columns, oldWidth) && y < Math.min(rows, oldHeight)) {
						grid[y][x] = input.getCellDetail(y, x);
					} else if (x < columns && y < rows) {
						grid[y][x] = viewers.create();
					} else if (x < oldWidth && y < oldHeight) {
						// cells outside the new size are returned for disposal
						reclaimed.add(input.getCellDetail(y, x));
					}
				}
			}

			return new Pair<DetailedCellGrid, Iterable<Destroyable>>(new ArrayCellGrid(grid), reclaimed);
		}
	}
}
