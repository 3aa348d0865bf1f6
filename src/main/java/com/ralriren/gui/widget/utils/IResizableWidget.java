package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * Something a layout can place: it is given the centre of its slot and the slot's size.
 */
public interface IResizableWidget
{
	public void setPosition(Vector2f position);

	public void setSize(float width, float height);
}
