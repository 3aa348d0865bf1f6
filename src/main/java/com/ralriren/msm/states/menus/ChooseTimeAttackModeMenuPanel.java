package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * Chooses how to play a time attack. The one mode the game has races the player's own saved races
 * on a chosen track; "startTimeAttackButton" asks the state to go on to the time-attack track
 * choice.
 */
public class ChooseTimeAttackModeMenuPanel extends ColumnMenuPanel
{
	public ChooseTimeAttackModeMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("ChooseTimeAttackMode", width, height, guiHandler, settings);
		addLabel("timeAttackLabel", "Race your saved races");
		addButton("startTimeAttackButton", "Beat your times");
		addBackButton();
		layout.doLayout();
	}
}
