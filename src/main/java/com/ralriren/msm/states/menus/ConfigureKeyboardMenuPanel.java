package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

import org.lwjgl.input.Keyboard;

/**
 * Rebinds the bike's controls to keys, stored as key codes under "keyThrottle" and the like.
 */
public class ConfigureKeyboardMenuPanel extends ConfigureControlsMenuPanel
{
	public ConfigureKeyboardMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("ConfigureKeyboard", "key", width, height, guiHandler, settings);
	}

	@Override
	protected String getInputName(int code)
	{
		return Keyboard.getKeyName(code);
	}
}
