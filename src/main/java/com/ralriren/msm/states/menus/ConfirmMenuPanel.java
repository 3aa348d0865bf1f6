package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * Asks whether to leave the race: "yesButton" or "noButton" (also Escape) go to the state that
 * asked.
 */
public class ConfirmMenuPanel extends ColumnMenuPanel
{
	public ConfirmMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Confirm", width, height, guiHandler, settings);
		addLabel("confirmLabel", "Quit the race?");
		addButton("noButton", "No");
		addButton("yesButton", "Yes");
		escapeButton = "noButton";
		layout.doLayout();
	}
}
