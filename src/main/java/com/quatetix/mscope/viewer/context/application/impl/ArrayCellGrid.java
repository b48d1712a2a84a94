/*
 * Wraps a fixed two-dimensional array of viewer controllers as a grid of display cells. The
 * constructor walks the array row by row and records each controller's viewport component in a
 * list. Iteration, membership checks, equality and hashing all use that list, while getCell and
 * getCellDetail index the stored array on each call. For a 2×3 array, iteration yields (0,0),
 * (0,1), (0,2), (1,0), (1,1), (1,2).
 */
package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.Cell;
import viewer.display.ViewerController;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ArrayCellGrid implements DetailedCellGrid
{
	private final ViewerController[][] cells;
	/**
	 * Cells in row-major order, filled once in the constructor and never changed afterwards.
	 */
	private final List<Cell> cellIds = new LinkedList<>();

	public ArrayCellGrid(final ViewerController[][] cells)
	{
		super();
		this.cells = cells;
		for (final ViewerController[] row : cells)
		{
			for (final ViewerController cell : row)
			{
				// Every controller must be non-null here, or construction fails.
				this.cellIds.add(cell.getViewportComponent());
			}
		}
	}

	@Override
	public int getColumnCount()
	{
		// Takes the width of row 0 and returns 0 when there are no rows, so rows are expected to
		// be the same length.
		return this.cells.length > 0 ? this.cells[0].length : 0;
	}

	@Override
	public int getRowCount()
	{
		return this.cells.length;
	}

	@Override
	public Cell getCell(final int row, final int column)
	{
		return this.cells[row][column].getViewportComponent();
	}

	@Override
	public ViewerController getCellDetail(final int row, final int column)
	{
		return this.cells[row][column];
	}

	@Override
	public boolean contains(final Cell cell)
	{
		for (final Cell id : this.cellIds)
		{
			// Identity comparison: a distinct but equal Cell is not counted as contained.
			if (id == cell)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<Cell> iterator()
	{
		return this.cellIds.iterator();
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || this.getClass() != o.getClass())
		{
			return false;
		}

		final ArrayCellGrid other = (ArrayCellGrid) o;

		if (this.getRowCount() != other.getRowCount())
		{
			return false;
		}
		if (this.getColumnCount() != other.getColumnCount())
		{
			return false;
		}
		// List equality compares elements pairwise in order, so the same cells in another order
		// make the grids unequal.
		return !(this.cellIds != null ? !this.cellIds.equals(other.cellIds)
				: other.cellIds != null);

	}

	@Override
	public int hashCode()
	{
		// Uses the same three inputs as equals, so grids that are equal produce the same hash.
		int result = this.getRowCount();
		result = 31 * result + this.getColumnCount();
		result = 31 * result + (this.cellIds != null ? this.cellIds.hashCode() : 0);
		return result;
	}
}
