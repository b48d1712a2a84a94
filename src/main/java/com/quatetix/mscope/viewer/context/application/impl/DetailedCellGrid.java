/*
 * Extends the cell grid with access to the viewer controller behind each position. EMPTY3 is a
 * zero-by-zero instance in which the plain cell lookup answers Cell.EMPTY while the controller
 * lookup throws, because there is no controller to return.
 */
package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.Cell;
import viewer.display.ViewerController;

import java.util.Collections;
import java.util.Iterator;

public interface DetailedCellGrid extends CellGrid
{
	public static final DetailedCellGrid EMPTY3 = new DetailedCellGrid()
	{
		@Override
		public int getColumnCount()
		{
			return 0;
		}

		@Override
		public int getRowCount()
		{
			return 0;
		}

		@Override
		public Cell getCell(final int row, final int column)
		{
			return Cell.EMPTY;
		}

		@Override
		public ViewerController getCellDetail(final int row, final int column)
		{
			// Unlike getCell above, this has no sentinel value to fall back on, so any index is
			// out of range.
			throw new IndexOutOfBoundsException();
		}

		@Override
		public boolean contains(final Cell cell)
		{
			return false;
		}

		@Override
		public Iterator<Cell> iterator()
		{
			return Collections.<Cell>emptyList().iterator();
		}
	};

	ViewerController getCellDetail(int row, int column);
}
