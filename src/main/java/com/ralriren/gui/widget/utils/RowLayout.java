package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * Puts its entries side by side from left to right in slots of equal width.
 */
public class RowLayout extends BaseLayout
{
	public RowLayout()
	{
	}

	public RowLayout(Vector2f position, float width, float height, float padding)
	{
		super(position, width, height, padding);
	}

	@Override
	public void doLayout()
	{
		float slotWidth = width / widgets.size();
		for (int i = 0; i < widgets.size(); i++)
		{
			place(widgets.get(i), position.x - width * 0.5f + slotWidth * (i + 0.5f), position.y, slotWidth, height);
		}
	}
}
