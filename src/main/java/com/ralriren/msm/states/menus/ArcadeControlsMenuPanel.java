/*
 * Builds a column menu with a title, one button per input device that fires SwitchMenu with that
 * device's panel name, and a back button, then lays the column out once.
 */
package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * The controls of arcade mode: chooses the device whose controls to rebind and opens its panel.
 */
public class ArcadeControlsMenuPanel extends ColumnMenuPanel
{
	public ArcadeControlsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings,
			ConfigureGamepadMenuPanel gamepad, ConfigureKeyboardMenuPanel keyboard, ConfigureMouseMenuPanel mouse)
	{
		this("ArcadeControls", "Arcade controls", width, height, guiHandler, settings, gamepad, keyboard, mouse);
	}

	/**
	 * Takes its menu name and title from the caller; the public constructor passes the arcade
	 * ones.
	 */
	ArcadeControlsMenuPanel(String menuName, String title, float width, float height, GuiHandler guiHandler,
			GameSettings settings, ConfigureGamepadMenuPanel gamepad, ConfigureKeyboardMenuPanel keyboard, ConfigureMouseMenuPanel mouse)
	{
		super(menuName, width, height, guiHandler, settings);
		addLabel(menuName + "Label", title);
		// Keyboard is added first, so activating the panel focuses it, and focus wraps to it from
		// the back button.
		addSwitchButton("keyboardButton", "Keyboard", keyboard.getName());
		addSwitchButton("gamepadButton", "Gamepad", gamepad.getName());
		addSwitchButton("mouseButton", "Mouse", mouse.getName());
		addBackButton();
		layout.doLayout();
	}
}
