/*
 * Asks a player who is quitting the demo to buy, with a fixed four-line message and two buttons.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.menubutton.BuyMenuButton;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * Shown when the demo is quit (menu "UpsellQuit"), with "purchaseButton" (the state opens the
 * purchase page) and "quitButton".
 */
public class UpsellQuitPanel extends LinesPanel
{
	private static final long serialVersionUID = 1L;

	public UpsellQuitPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		this("UpsellQuit", width, height, guiHandler, settings);
	}

	/**
	 * Takes the menu name so that a subclass can reuse this text and these buttons under its own
	 * menu, as UpsellQuit2 does.
	 */
	protected UpsellQuitPanel(String menuName, float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super(menuName, 4, width, height, guiHandler, settings);
		setLines("Leaving already?", "", "The full version has 52 tracks,", "5 divisions and 5 power-ups");
		// Purchase is added first and so takes the focus on activation.
		addButton(new BuyMenuButton("purchaseButton", "Purchase Now", 1, 1));
		addButton(new MenuButton("quitButton", "Quit", 1, 1));
	}
}
