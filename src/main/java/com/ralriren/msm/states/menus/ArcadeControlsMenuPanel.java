package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Difficulty;

/**
 * The arcade controls: chooses the device whose controls to rebind and opens its panel set to the
 * arcade controls.
 */
public class ArcadeControlsMenuPanel extends ColumnMenuPanel
{
	public ArcadeControlsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings,
			ConfigureGamepadMenuPanel gamepad, ConfigureKeyboardMenuPanel keyboard, ConfigureMouseMenuPanel mouse)
	{
		this("ArcadeControls", Difficulty.Arcade, width, height, guiHandler, settings, gamepad, keyboard, mouse);
	}

	ArcadeControlsMenuPanel(String menuName, Difficulty controlMode, float width, float height, GuiHandler guiHandler,
			GameSettings settings, ConfigureGamepadMenuPanel gamepad, ConfigureKeyboardMenuPanel keyboard, ConfigureMouseMenuPanel mouse)
	{
		super(menuName, width, height, guiHandler, settings);
		addLabel(menuName + "Label", controlMode.getName() + " controls");
		addConfigureButton("keyboardButton", "Keyboard", keyboard, controlMode);
		addConfigureButton("gamepadButton", "Gamepad", gamepad, controlMode);
		addConfigureButton("mouseButton", "Mouse", mouse, controlMode);
		addBackButton();
		layout.doLayout();
	}

	private void addConfigureButton(String name, String text, final ConfigureControlsMenuPanel panel, final Difficulty controlMode)
	{
		addButton(name, text, new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				panel.setControlMode(controlMode);
				getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { panel.getName() } });
			}
		});
	}
}
