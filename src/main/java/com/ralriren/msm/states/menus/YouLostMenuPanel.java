package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * Shown after a lost career race: "retryButton" races the track again, "continueButton" goes on
 * (also Escape).
 */
public class YouLostMenuPanel extends ColumnMenuPanel
{
	public YouLostMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("YouLost", width, height, guiHandler, settings);
		addLabel("youLostLabel", "You lost");
		addButton("retryButton", "Retry");
		addButton("continueButton", "Continue");
		escapeButton = "continueButton";
		layout.doLayout();
	}
}
