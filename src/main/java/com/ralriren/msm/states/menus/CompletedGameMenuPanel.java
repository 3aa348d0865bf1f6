package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * Shown after the career race that accomplishes the last division: "continueButton" goes on
 * (also Escape).
 */
public class CompletedGameMenuPanel extends ColumnMenuPanel
{
	public CompletedGameMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("CompletedGame", width, height, guiHandler, settings);
		addLabel("completedLabel", "You completed every division!");
		addButton("continueButton", "Continue");
		escapeButton = "continueButton";
		layout.doLayout();
	}
}
