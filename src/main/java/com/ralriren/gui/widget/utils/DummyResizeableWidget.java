package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * An invisible slot: it only remembers where a layout put it and how big, so that a real widget
 * can be moved there later.
 */
public class DummyResizeableWidget implements IResizableWidget
{
	private Vector2f position = new Vector2f();
	private float width;
	private float height;

	public void setPosition(Vector2f position)
	{
		this.position.set(position);
	}

	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	public Vector2f getPosition()
	{
		return position;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}
}
