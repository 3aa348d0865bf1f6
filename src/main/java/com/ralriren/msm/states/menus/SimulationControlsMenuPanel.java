package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * The controls of simulation mode, where the tilt controls push the bike's frame: the same keys
 * and buttons as arcade mode, rebound through the same device panels.
 */
public class SimulationControlsMenuPanel extends ArcadeControlsMenuPanel
{
	public SimulationControlsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings,
			ConfigureGamepadMenuPanel gamepad, ConfigureKeyboardMenuPanel keyboard, ConfigureMouseMenuPanel mouse)
	{
		super("SimulationControls", "Simulation controls", width, height, guiHandler, settings, gamepad, keyboard, mouse);
	}
}
