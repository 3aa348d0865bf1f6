package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * Stacks its entries from top to bottom in slots of equal height.
 */
public class ColumnLayout extends BaseLayout
{
	public ColumnLayout()
	{
	}

	public ColumnLayout(Vector2f position, float width, float height, float xPadding, float yPadding)
	{
		super(position, width, height, xPadding);
		this.yPadding = yPadding;
	}

	@Override
	public void doLayout()
	{
		float slotHeight = height / widgets.size();
		for (int i = 0; i < widgets.size(); i++)
		{
			place(widgets.get(i), position.x, position.y + height * 0.5f - slotHeight * (i + 0.5f), width, slotHeight);
		}
	}
}
