package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * The menu over a paused race: "resumeButton" (also Escape), "restartButton" and "quitRaceButton",
 * each handled by the in-game menu state.
 */
public class InGameMenuPanel extends ColumnMenuPanel
{
	public InGameMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("InGame", width, height, guiHandler, settings);
		addButton("resumeButton", "Resume");
		addButton("restartButton", "Restart");
		addButton("quitRaceButton", "Quit race");
		escapeButton = "resumeButton";
		layout.doLayout();
	}
}
