/*
 * A clickable menu button built from stacked layers, each resized with the button. A text button
 * stacks a label in the default font and a label in the focus font, and the focus label starts
 * fully transparent. Pressing, releasing, focusing and enabling each set a flag and call
 * updateLook. updateLook picks one state (disabled, pressed, focused or idle), fades the layers
 * and drives the inherited scaler. When focused, an AddCycleListener turns the scaler into a
 * repeating pulse once the first scaling finishes. Clicks and Enter reach the listeners only while
 * the button is enabled.
 */
package com.ralriren.msm.gui.turbogui.menubutton;

import com.jme.input.KeyInput;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Controller;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.util.ArrayList;

/**
 * A button made of layers: a text button has its text in "menufont" as the default layer and in
 * "menufontover" as the focus layer; a subclass may give image layers instead. updateLook fades
 * the layers and scales the button for the enabled, focused and pressed states; a focused
 * button keeps pulsing. A click, or Enter while focused, tells the listeners.
 */
public class MenuButton extends BaseWidget
{
	private static final long serialVersionUID = 1L;
	/**
	 * Fully transparent white: fading a layer to it hides the layer.
	 */
	private static final ColorRGBA noAlpha = new ColorRGBA(1, 1, 1, 0);

	/**
	 * The two layers updateLook fades. defaultLayer shows when idle or disabled, and focusLayer
	 * shows when focused or pressed.
	 */
	protected BaseWidget defaultLayer;
	protected BaseWidget focusLayer;
	protected float scaleDamping = .3f;
	protected ColorRGBA darker = new ColorRGBA(.6f, .6f, .6f, 1);
	protected ColorRGBA fullAlpha = new ColorRGBA(1, 1, 1, 1);
	protected ColorRGBA disabled = new ColorRGBA(1, 1, 1, .35f);
	protected float clickFadeTime = .05f;
	protected float fadeTime = .2f;
	protected Vector3f mouseDownScale = new Vector3f(.92f, .92f, 1);
	protected float clickScaleTime = .1f;
	protected Vector3f mouseOverScale1 = new Vector3f(1.15f, 1.15f, 1);
	protected Vector3f mouseOverScale2 = new Vector3f(1.07f, 1.07f, 1);
	protected float scaleTime = .2f;
	protected float scaleCycleDamping = .2f;
	protected Vector3f defaultScale = new Vector3f(1, 1, 1);
	protected float scaleCycleTime = .5f;
	protected float scaleCycleMinTime = .5f;

	/**
	 * Every layer passed to addLayer, kept so that setSize can resize them all together.
	 */
	private ArrayList<BaseWidget> layers = new ArrayList<BaseWidget>();
	private ArrayList<IButtonClickedListener> listeners = new ArrayList<IButtonClickedListener>();
	private boolean enabled = true;
	private boolean active = false;
	private boolean focused = false;

	/** A button with no layers yet: the subclass adds its own and overrides updateLook. */
	public MenuButton(String name)
	{
		super(name);
	}

	public MenuButton(String name, String text, float width, float height)
	{
		this(name, text, width, height, 1);
	}

	/** A text button; textSize scales the text within the button's height. */
	public MenuButton(String name, String text, float width, float height, float textSize)
	{
		super(name, width, height);
		Label label = new Label(name + "Default", text, width, height, "menufont", null);
		label.setTextScale(.6f * textSize);
		Label over = new Label(name + "Focus", text, width, height, "menufontover", null);
		over.setTextScale(.6f * textSize);
		over.getFader().setColor(noAlpha);
		defaultLayer = label;
		focusLayer = over;
		addLayer(label);
		addLayer(over);
		getScaler().setDamping(scaleDamping);
	}

	protected void addLayer(BaseWidget layer)
	{
		layers.add(layer);
		attachChild(layer);
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		for (BaseWidget layer : layers)
		{
			layer.setSize(width, height);
		}
	}

	public void addListener(IButtonClickedListener listener)
	{
		listeners.add(listener);
	}

	public void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			// Any change of enabled state also clears the pressed flag, so the button comes back
			// in its focused or idle look.
			active = false;
			updateLook();
		}
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/** Whether the button is held down. */
	public boolean isActive()
	{
		return active;
	}

	public boolean isFocused()
	{
		return focused;
	}

	@Override
	public boolean isFocusable()
	{
		// A disabled button cannot take focus.
		return enabled;
	}

	@Override
	public void setFocused(boolean focused)
	{
		this.focused = focused;
		updateLook();
	}

	@Override
	public void onMousePressed(Vector3f position)
	{
		active = true;
		updateLook();
	}

	@Override
	public void onMouseReleased(Vector3f position)
	{
		active = false;
		updateLook();
	}

	@Override
	public void onLeftMouseClicked(Vector3f position)
	{
		if (!enabled)
		{
			return;
		}
		// Iterates over a copy, so a listener can add listeners while being told without
		// disturbing the loop.
		for (IButtonClickedListener listener : new ArrayList<IButtonClickedListener>(listeners))
		{
			listener.onClick(this, position);
		}
	}

	@Override
	public boolean onKey(char character, int keyCode)
	{
		if (keyCode == KeyInput.KEY_RETURN || keyCode == KeyInput.KEY_NUMPADENTER)
		{
			// Enter counts as a click at the button's own world position, so listeners get a
			// position just as they do for a mouse click.
			onLeftMouseClicked(getWorldTranslation().clone());
			return true;
		}
		return false;
	}

	/**
	 * Pressed takes priority over focused. Each enabled branch first clears the scaler's
	 * listeners, so an AddCycleListener left from an earlier focus cannot start the pulse after
	 * the look has changed. The disabled branch only fades and leaves the scaler as it is.
	 */
	protected void updateLook()
	{
		if (enabled)
		{
			if (active)
			{
				fade(focusLayer, darker, clickFadeTime);
				getScaler().clearListeners();
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleDamping);
				getScaler().scaleTo(mouseDownScale, clickScaleTime, clickScaleTime);
			}
			else if (focused)
			{
				fade(focusLayer, fullAlpha, fadeTime);
				fade(defaultLayer, noAlpha, fadeTime);
				getScaler().clearListeners();
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleDamping);
				getScaler().scaleTo(mouseOverScale1, scaleTime, scaleTime);
				// Starts the pulse once the scaler reports that this scaling has finished.
				getScaler().add(new AddCycleListener());
			}
			else
			{
				fade(focusLayer, noAlpha, fadeTime);
				fade(defaultLayer, fullAlpha, fadeTime);
				getScaler().clearListeners();
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleCycleDamping);
				// Going back to normal size uses the slower cycle damping and times, not the quick
				// focus ones.
				getScaler().scaleTo(defaultScale, scaleCycleTime, scaleCycleMinTime);
			}
		}
		else
		{
			fade(focusLayer, noAlpha, fadeTime);
			fade(defaultLayer, disabled, fadeTime);
		}
	}

	private void fade(BaseWidget layer, ColorRGBA color, float time)
	{
		// Clearing the queue first means the new fade does not wait behind fades queued earlier.
		layer.getFader().clearFadeQueue();
		layer.getFader().fadeTo(color, time);
	}

	/**
	 * Once the scaler has reached the focus scale, keeps the button pulsing between the two
	 * focus scales.
	 */
	public class AddCycleListener implements IControllerListener
	{
		public AddCycleListener()
		{
		}

		public void controllerTaskFinished(AbstractSpatialController controller)
		{
			// With RT_CYCLE the scaler repeats the two queued targets, moving between
			// mouseOverScale2 and mouseOverScale1 until updateLook changes the scaler again.
			getScaler().setRepeatType(Controller.RT_CYCLE);
			getScaler().setDamping(scaleCycleDamping);
			getScaler().scaleTo(mouseOverScale2, scaleCycleTime, scaleCycleMinTime);
			getScaler().addScalingToQueue(mouseOverScale1, scaleCycleTime, scaleCycleMinTime);
		}
	}
}
