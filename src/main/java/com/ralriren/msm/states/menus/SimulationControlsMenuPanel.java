package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.profile.Difficulty;

/**
 * The simulation controls, kept apart from the arcade ones: the same device choice, opening the
 * device panels set to the simulation controls.
 */
public class SimulationControlsMenuPanel extends ArcadeControlsMenuPanel
{
	public SimulationControlsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings,
			ConfigureGamepadMenuPanel gamepad, ConfigureKeyboardMenuPanel keyboard, ConfigureMouseMenuPanel mouse)
	{
		super("SimulationControls", Difficulty.Simulation, width, height, guiHandler, settings, gamepad, keyboard, mouse);
	}
}
