package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

import java.util.ArrayList;

/**
 * A layout that gives every entry the whole area, so its entries lie on top of each other. The
 * position is the centre of the area. Padding is the fraction of a slot's width and height left
 * free around an entry (negative padding makes the entry bigger than its slot). Subclasses cut
 * the area into slots.
 */
public class BaseLayout implements ILayout
{
	protected ArrayList<IResizableWidget> widgets = new ArrayList<IResizableWidget>();
	protected float width;
	protected float height;
	protected float xPadding = 0.05f;
	protected float yPadding = 0.05f;
	protected Vector2f position = new Vector2f();

	public BaseLayout()
	{
	}

	public BaseLayout(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	public BaseLayout(Vector2f position, float width, float height, float padding)
	{
		this(width, height);
		this.position.set(position);
		xPadding = padding;
		yPadding = padding;
	}

	public void add(IResizableWidget entry)
	{
		widgets.add(entry);
	}

	public void setPadding(float xPadding, float yPadding)
	{
		this.xPadding = xPadding;
		this.yPadding = yPadding;
	}

	public void setPosition(Vector2f position)
	{
		this.position.set(position);
	}

	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	public void doLayout()
	{
		for (int i = 0; i < widgets.size(); i++)
		{
			place(widgets.get(i), position.x, position.y, width, height);
		}
	}

	/** Puts an entry (null is an empty slot) in the slot with the given centre and size. */
	protected void place(IResizableWidget entry, float x, float y, float slotWidth, float slotHeight)
	{
		if (entry == null)
		{
			return;
		}
		entry.setPosition(new Vector2f(x, y));
		entry.setSize(slotWidth * (1 - xPadding), slotHeight * (1 - yPadding));
		if (entry instanceof ILayout)
		{
			((ILayout)entry).doLayout();
		}
	}
}
