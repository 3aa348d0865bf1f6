package com.ralriren.msm.states.menus;

import com.jme.input.joystick.Joystick;
import com.jme.input.joystick.JoystickInput;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * Rebinds the bike's controls to buttons of the first gamepad, stored under "gamepadThrottle" and
 * the like.
 */
public class ConfigureGamepadMenuPanel extends ConfigureControlsMenuPanel
{
	public ConfigureGamepadMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("ConfigureGamepad", "gamepad", width, height, guiHandler, settings);
	}

	@Override
	protected int getPressedButton()
	{
		Joystick gamepad = JoystickInput.get().getDefaultJoystick();
		for (int i = 0; gamepad != null && i < gamepad.getButtonCount(); i++)
		{
			if (gamepad.isButtonPressed(i))
				return i;
		}
		return -1;
	}
}
