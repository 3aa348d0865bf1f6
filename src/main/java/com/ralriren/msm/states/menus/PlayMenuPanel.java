package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * The Play menu: a career, a time attack or the saved replays. Career and replays are handled by
 * the state that shows the menu ("careerButton", "replaysButton").
 */
public class PlayMenuPanel extends ColumnMenuPanel
{
	public PlayMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Play", width, height, guiHandler, settings);
		addButton("careerButton", "Career");
		addSwitchButton("timeAttackButton", "Time attack", "ChooseTimeAttackMode");
		addButton("replaysButton", "Replays");
		addBackButton();
		layout.doLayout();
	}
}
