package com.ralriren.gui;

import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.KeyInputListener;
import com.jme.input.MouseInput;
import com.jme.input.MouseInputListener;
import com.jme.input.joystick.Joystick;
import com.jme.input.joystick.JoystickInput;
import com.jme.input.joystick.JoystickInputListener;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.utils.controllers.SpatialFadeController;

/**
 * Shows widgets on a screen-space node (pixels, origin at the bottom left) and drives them from
 * the mouse, the keyboard and a gamepad. The mouse focuses the widget under it and clicks it;
 * arrow keys, Tab and the stick move the focus along each widget's next and previous widget;
 * Enter and the first gamepad button go to the focused widget; Escape and the second button run
 * the escape action. While paused, or while the given input handler is disabled, all input is
 * ignored.
 */
public class GuiHandler implements KeyInputListener, MouseInputListener, JoystickInputListener
{
	private Node node = new Node("GuiHandler");
	private IWidget focused;
	private IWidget pressed;
	private boolean paused = false;
	private boolean listening = false;
	private boolean statesMade = false;
	private Runnable escapeAction;
	private float[] axisValues = new float[16];
	private InputHandler inputHandler;

	public GuiHandler()
	{
		this(null);
	}

	public GuiHandler(InputHandler inputHandler)
	{
		this.inputHandler = inputHandler;
		node.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		node.setLightCombineMode(Spatial.LightCombineMode.Off);
		node.setCullHint(Spatial.CullHint.Never);
	}

	public Node getNode()
	{
		return node;
	}

	/**
	 * Shows the widget with its centre at the position; a relative coordinate is a fraction of
	 * the display's width or height.
	 */
	public void addWidget(IWidget widget, Vector2f position, boolean relativeX, boolean relativeY)
	{
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		node.attachChild(widget.getNode());
		widget.setPosition(new Vector2f(relativeX ? position.x * display.getWidth() : position.x,
				relativeY ? position.y * display.getHeight() : position.y));
		widget.getNode().updateRenderState();
	}

	public void removeWidget(IWidget widget)
	{
		node.detachChild(widget.getNode());
	}

	/** Moves the focus to the widget; null leaves nothing focused. */
	public void focusWidget(IWidget widget)
	{
		if (focused != null)
		{
			focused.setFocused(false);
		}
		focused = widget;
		if (widget != null)
		{
			widget.setFocused(true);
		}
	}

	public IWidget getFocusedWidget()
	{
		return focused;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	private boolean ignoresInput()
	{
		return paused || (inputHandler != null && !inputHandler.isEnabled());
	}

	public void setEscapeAction(Runnable escapeAction)
	{
		this.escapeAction = escapeAction;
	}

	/**
	 * Called every frame on the drawing thread: makes the render states and starts listening to
	 * the input devices once a real display exists.
	 */
	public void update(float tpf)
	{
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		if (!statesMade)
		{
			statesMade = true;
			node.setRenderState(SpatialFadeController.createAlphaBlendState());
			ZBufferState zBuffer = display.getRenderer().createZBufferState();
			zBuffer.setEnabled(false);
			zBuffer.setWritable(false);
			node.setRenderState(zBuffer);
			node.updateRenderState();
		}
		// A dummy display has no input devices.
		if (!listening && display.isCreated() && !(display instanceof DummyDisplaySystem))
		{
			listening = true;
			KeyInput.get().addListener(this);
			MouseInput.get().addListener(this);
			JoystickInput.get().addListener(this);
		}
	}

	/** Stops taking input from the devices until the next update. */
	public void stopListening()
	{
		if (listening)
		{
			listening = false;
			KeyInput.get().removeListener(this);
			MouseInput.get().removeListener(this);
			JoystickInput.get().removeListener(this);
		}
		pressed = null;
	}

	/** The topmost shown widget at the screen point that takes input, or null. */
	public IWidget getWidgetAt(float x, float y)
	{
		return widgetAt(node, x, y);
	}

	private IWidget widgetAt(Spatial spatial, float x, float y)
	{
		if (spatial.getCullHint() == Spatial.CullHint.Always)
		{
			return null;
		}
		IWidget found = null;
		if (spatial instanceof IWidget && ((IWidget)spatial).isFocusable() && ((IWidget)spatial).contains(x, y))
		{
			found = (IWidget)spatial;
		}
		if (spatial instanceof Node && ((Node)spatial).getChildren() != null)
		{
			for (Spatial child : ((Node)spatial).getChildren())
			{
				IWidget inChild = widgetAt(child, x, y);
				if (inChild != null)
				{
					found = inChild;
				}
			}
		}
		return found;
	}

	/** Follows next (or previous) links to the first widget that is shown and takes input. */
	private void moveFocus(boolean forward)
	{
		if (focused == null)
		{
			return;
		}
		IWidget widget = focused;
		for (int i = 0; i < 100; i++)
		{
			widget = forward ? widget.getNextWidget() : widget.getPreviousWidget();
			if (widget == null || widget == focused)
			{
				return;
			}
			if (widget.isFocusable() && widget.getNode().hasAncestor(node))
			{
				focusWidget(widget);
				return;
			}
		}
	}

	public void onKey(char character, int keyCode, boolean pressedDown)
	{
		if (ignoresInput() || !pressedDown)
		{
			return;
		}
		if (keyCode == KeyInput.KEY_ESCAPE)
		{
			if (escapeAction != null)
			{
				escapeAction.run();
			}
			return;
		}
		if (focused != null && focused.onKey(character, keyCode))
		{
			return;
		}
		if (keyCode == KeyInput.KEY_DOWN || keyCode == KeyInput.KEY_RIGHT || keyCode == KeyInput.KEY_TAB)
		{
			moveFocus(true);
		}
		else if (keyCode == KeyInput.KEY_UP || keyCode == KeyInput.KEY_LEFT)
		{
			moveFocus(false);
		}
	}

	public void onButton(int button, boolean pressedDown, int x, int y)
	{
		if (ignoresInput() || button != 0)
		{
			return;
		}
		Vector3f position = new Vector3f(x, y, 0);
		IWidget widget = getWidgetAt(x, y);
		if (pressedDown)
		{
			if (widget != null)
			{
				focusWidget(widget);
				pressed = widget;
				widget.onMousePressed(position);
			}
		}
		else if (pressed != null)
		{
			IWidget wasPressed = pressed;
			pressed = null;
			wasPressed.onMouseReleased(position);
			if (widget == wasPressed)
			{
				wasPressed.onLeftMouseClicked(position);
			}
		}
	}

	public void onMove(int xDelta, int yDelta, int newX, int newY)
	{
		if (ignoresInput())
		{
			return;
		}
		IWidget widget = getWidgetAt(newX, newY);
		if (widget != null && widget != focused)
		{
			focusWidget(widget);
		}
	}

	public void onWheel(int wheelDelta, int x, int y)
	{
		if (ignoresInput())
		{
			return;
		}
		IWidget widget = getWidgetAt(x, y);
		if (widget != null)
		{
			widget.onMouseWheel(wheelDelta);
		}
	}

	public void onButton(Joystick joystick, int button, boolean pressedDown)
	{
		if (button == 0)
		{
			onKey('\r', KeyInput.KEY_RETURN, pressedDown);
		}
		else if (button == 1)
		{
			onKey((char)27, KeyInput.KEY_ESCAPE, pressedDown);
		}
	}

	/** A stick pushed past half way moves the focus once, down or right going forward. */
	public void onAxis(Joystick joystick, int axis, float value)
	{
		if (axis >= axisValues.length)
		{
			return;
		}
		float old = axisValues[axis];
		axisValues[axis] = value;
		if (Math.abs(value) > 0.5f && Math.abs(old) <= 0.5f)
		{
			// Screen y grows upward while a stick's y axis grows downward, so positive is forward.
			onKey((char)0, value > 0 ? KeyInput.KEY_DOWN : KeyInput.KEY_UP, true);
		}
	}
}
