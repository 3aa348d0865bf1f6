package com.ralriren.gui.widget.utils;

/**
 * Stacks its entries from top to bottom in rows whose heights follow the given weights; entry i
 * goes in row i, and entries beyond the last row are not placed.
 */
public class VariableRowLayout extends BaseLayout
{
	private float[] rows = new float[0];

	public VariableRowLayout()
	{
	}

	public VariableRowLayout(float width, float height)
	{
		super(width, height);
	}

	public void setRows(float... rows)
	{
		this.rows = rows;
	}

	@Override
	public void doLayout()
	{
		float total = 0;
		for (float row : rows)
		{
			total += row;
		}
		float top = position.y + height * 0.5f;
		for (int i = 0; i < rows.length && i < widgets.size(); i++)
		{
			float rowHeight = height * rows[i] / total;
			place(widgets.get(i), position.x, top - rowHeight * 0.5f, width, rowHeight);
			top -= rowHeight;
		}
	}
}
