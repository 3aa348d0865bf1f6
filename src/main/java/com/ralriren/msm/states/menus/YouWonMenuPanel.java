package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * Shown after a won career race: "continueButton" (also Escape) goes on, "retryButton" races the
 * track again.
 */
public class YouWonMenuPanel extends ColumnMenuPanel
{
	public YouWonMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("YouWon", width, height, guiHandler, settings);
		addLabel("youWonLabel", "You won!");
		addButton("continueButton", "Continue");
		addButton("retryButton", "Retry");
		escapeButton = "continueButton";
		layout.doLayout();
	}
}
