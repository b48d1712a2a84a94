/*
 * Defines a read-only grid of display cells: its row and column counts, lookup by position, and an
 * identity-free membership check. The grid is also iterable over its cells. EMPTY is a shared
 * zero-by-zero grid.
 */
package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.Cell;

import java.util.Collections;
import java.util.Iterator;

public interface CellGrid extends Iterable<Cell>
{
	/**
	 * Answers Cell.EMPTY for any position instead of throwing, and contains nothing.
	 */
	public static final CellGrid EMPTY = new CellGrid()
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

	int getColumnCount();

	int getRowCount();

	Cell getCell(int row, int column);

	boolean contains(Cell cell);
}
