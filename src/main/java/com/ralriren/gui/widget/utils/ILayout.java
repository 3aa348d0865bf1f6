package com.ralriren.gui.widget.utils;

/**
 * Places its entries (widgets, other layouts, or null for an empty slot) inside its own area;
 * nested layouts are laid out in turn.
 */
public interface ILayout extends IResizableWidget
{
	public void add(IResizableWidget entry);

	public void doLayout();
}
