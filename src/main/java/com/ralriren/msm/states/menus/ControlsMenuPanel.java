package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * Chooses which control scheme to configure; the simulation scheme only where simulation mode is
 * available.
 */
public class ControlsMenuPanel extends ColumnMenuPanel
{
	public ControlsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Controls", width, height, guiHandler, settings);
		addSwitchButton("arcadeControlsButton", "Arcade", "ArcadeControls");
		if (Boolean.parseBoolean(settings.get("simulationModeAvailable", "false")))
			addSwitchButton("simulationControlsButton", "Simulation", "SimulationControls");
		addBackButton();
		layout.doLayout();
	}
}
