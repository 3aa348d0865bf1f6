/*
 * Lets the mouse's buttons be bound to the bike's controls: the shared controls panel polls
 * getPressedButton each frame while waiting and names a stored code with getInputName.
 */
package com.ralriren.msm.states.menus;

import com.jme.input.MouseInput;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * Rebinds the bike's controls to mouse buttons, stored under "mouseThrottle" and the like.
 */
public class ConfigureMouseMenuPanel extends ConfigureControlsMenuPanel
{
	public ConfigureMouseMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("ConfigureMouse", "mouse", width, height, guiHandler, settings);
	}

	@Override
	protected String getInputName(int code)
	{
		return "Mouse button " + (code + 1);
	}

	@Override
	protected int getPressedButton()
	{
		// Scans from button 0, so with several held the lowest index wins; -1 when none is down.
		for (int i = 0; i < MouseInput.get().getButtonCount(); i++)
		{
			if (MouseInput.get().isButtonDown(i))
				return i;
		}
		return -1;
	}
}
