/*
 * Gives a GUI node a size, translation, scale and fade controllers bound to itself, and next and
 * previous links for focus. Its input handlers do nothing, and isFocusable returns false, so
 * GuiHandler never picks it by hit test or focus move. Subclasses override these to show content
 * and react.
 */
package com.ralriren.gui.widget;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.ralriren.utils.controllers.SpatialFadeController;
import com.ralriren.utils.controllers.SpatialScaleController;
import com.ralriren.utils.controllers.SpatialTranslationController;

/**
 * A widget node with a size and a mover, scaler and fader working on it. By itself it shows
 * nothing and takes no input.
 */
public class BaseWidget extends Node implements IWidget
{
	private float width;
	private float height;
	private SpatialTranslationController mover;
	private SpatialScaleController scaler;
	private SpatialFadeController fader;
	/**
	 * GuiHandler's moveFocus follows these links; null ends the walk.
	 */
	private IWidget nextWidget;
	private IWidget previousWidget;

	public BaseWidget(String name)
	{
		// With zero size, contains matches only the exact centre point.
		this(name, 0, 0);
	}

	public BaseWidget(String name, float width, float height)
	{
		super(name);
		this.width = width;
		this.height = height;
		mover = new SpatialTranslationController(this);
		scaler = new SpatialScaleController(this);
		fader = new SpatialFadeController(this);
	}

	public Node getNode()
	{
		return this;
	}

	public Spatial getSpatial()
	{
		return this;
	}

	public SpatialTranslationController getMover()
	{
		return mover;
	}

	public SpatialScaleController getScaler()
	{
		return scaler;
	}

	public SpatialFadeController getFader()
	{
		return fader;
	}

	/** Stops a move in progress and puts the centre at the position. */
	public void setPosition(Vector2f position)
	{
		// Keeps the current z, so draw order is untouched.
		mover.setPosition(position.x, position.y, getLocalTranslation().z);
	}

	public void setSize(float width, float height)
	{
		// Changes only the hit area used by contains; the node itself is not rescaled.
		this.width = width;
		this.height = height;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	public boolean isFocusable()
	{
		return false;
	}

	public void setFocused(boolean focused)
	{
	}

	public IWidget getNextWidget()
	{
		return nextWidget;
	}

	public IWidget getPreviousWidget()
	{
		return previousWidget;
	}

	public void setNextWidget(IWidget widget)
	{
		nextWidget = widget;
	}

	public void setPreviousWidget(IWidget widget)
	{
		previousWidget = widget;
	}

	public boolean contains(float x, float y)
	{
		Vector3f t = getWorldTranslation();
		Vector3f s = getWorldScale();
		// Half extents grow with world scale: width 100, scale x 2 and centre x 300 accept x from
		// 200 to 400.
		return Math.abs(x - t.x) <= width * s.x * 0.5f && Math.abs(y - t.y) <= height * s.y * 0.5f;
	}

	public void onMousePressed(Vector3f position)
	{
	}

	public void onMouseReleased(Vector3f position)
	{
	}

	public void onLeftMouseClicked(Vector3f position)
	{
	}

	public void onMouseWheel(int delta)
	{
	}

	public boolean onKey(char character, int keyCode)
	{
		// Returning false lets GuiHandler treat arrows and Tab as focus moves.
		return false;
	}
}
