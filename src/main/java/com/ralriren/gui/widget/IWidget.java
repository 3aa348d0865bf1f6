package com.ralriren.gui.widget;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.ralriren.gui.widget.utils.IResizableWidget;

/**
 * A piece of the screen-space GUI: a node that GuiHandler shows, hit-tests and focuses. Its
 * position is its centre, relative to its parent.
 */
public interface IWidget extends IResizableWidget
{
	public String getName();

	public Node getNode();

	/** Whether the widget takes focus, mouse clicks and keys now. */
	public boolean isFocusable();

	public void setFocused(boolean focused);

	public IWidget getNextWidget();

	public IWidget getPreviousWidget();

	public void setNextWidget(IWidget widget);

	public void setPreviousWidget(IWidget widget);

	/** Whether the screen point lies inside the widget as it was last drawn. */
	public boolean contains(float x, float y);

	public void onMousePressed(Vector3f position);

	public void onMouseReleased(Vector3f position);

	public void onLeftMouseClicked(Vector3f position);

	public void onMouseWheel(int delta);

	/** Returns true when the key was used. */
	public boolean onKey(char character, int keyCode);
}
