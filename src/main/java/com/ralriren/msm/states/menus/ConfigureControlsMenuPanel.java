package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * Shows and rebinds the bike's controls on one input device. Clicking a control waits for the next
 * key or button of the device, whose code is stored under the control's settings key: the device
 * name and the control, e.g. "keyThrottle", which the race reads. A device's buttons are polled
 * each frame; keys come to the focused button.
 */
class ConfigureControlsMenuPanel extends ColumnMenuPanel
{
	private static final String[] CONTROLS = { "Throttle", "Brake", "TiltBack", "TiltForward" };
	private static final String[] TEXTS = { "Throttle", "Brake", "Tilt back", "Tilt forward" };

	private String device;
	private TextButton[] buttons = new TextButton[CONTROLS.length];
	private int waitingFor = -1;
	/** Whether every button of the device has been up since the panel began to wait. */
	private boolean released;

	ConfigureControlsMenuPanel(String menuName, String device, float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super(menuName, width, height, guiHandler, settings);
		this.device = device;
		for (int i = 0; i < CONTROLS.length; i++)
		{
			final int control = i;
			buttons[i] = (TextButton)addButton(new TextButton(device + CONTROLS[i] + "Button", textSize)
			{
				@Override
				public boolean onKey(char character, int keyCode)
				{
					if (waitingFor == control && "key".equals(ConfigureControlsMenuPanel.this.device))
					{
						bind(keyCode);
						return true;
					}
					return super.onKey(character, keyCode);
				}
			}, layout, new IButtonClickedListener()
			{
				public void onClick(MenuButton button, Vector3f clickPos)
				{
					if (waitingFor != control)
					{
						waitingFor = control;
						released = false;
						showBindings();
					}
				}
			});
		}
		addBackButton();
		layout.doLayout();
	}

	private String getSettingsKey(int control)
	{
		return device + CONTROLS[control];
	}

	private void bind(int code)
	{
		getSettings().setInt(getSettingsKey(waitingFor), code);
		waitingFor = -1;
		showBindings();
	}

	private void showBindings()
	{
		for (int i = 0; i < CONTROLS.length; i++)
		{
			int code = getSettings().getInt(getSettingsKey(i), -1);
			buttons[i].setText(TEXTS[i] + ": " + (waitingFor == i ? "press..." : code < 0 ? "none" : getInputName(code)));
		}
	}

	/**
	 * The name shown for a key or button code of the device.
	 */
	protected String getInputName(int code)
	{
		return "Button " + (code + 1);
	}

	/**
	 * The device's button held down now, or -1; a keyboard has none here.
	 */
	protected int getPressedButton()
	{
		return -1;
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		waitingFor = -1;
		showBindings();
	}

	@Override
	public void updateGeometricState(float tpf, boolean initiator)
	{
		super.updateGeometricState(tpf, initiator);
		if (waitingFor < 0)
			return;
		int pressed = getPressedButton();
		if (pressed < 0)
			released = true;
		else if (released)
			bind(pressed);
	}
}
