package com.ralriren.gui.widget.utils;

/**
 * Puts its entries side by side from left to right in columns whose widths follow the given
 * weights; entry i goes in column i, and entries beyond the last column are not placed.
 */
public class VariableColumnLayout extends BaseLayout
{
	private float[] columns = new float[0];

	public void setColumns(float... columns)
	{
		this.columns = columns;
	}

	@Override
	public void doLayout()
	{
		float total = 0;
		for (float column : columns)
		{
			total += column;
		}
		float left = position.x - width * 0.5f;
		for (int i = 0; i < columns.length && i < widgets.size(); i++)
		{
			float columnWidth = width * columns[i] / total;
			place(widgets.get(i), left + columnWidth * 0.5f, position.y, columnWidth, height);
			left += columnWidth;
		}
	}
}
