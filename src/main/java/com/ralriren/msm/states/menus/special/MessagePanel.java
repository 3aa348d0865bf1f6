package com.ralriren.msm.states.menus.special;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * Four lines for a message and "okButton" (menu "Message"); nothing gives it a message yet, so
 * the lines stay empty.
 */
public class MessagePanel extends LinesPanel
{
	private static final long serialVersionUID = 1L;

	public MessagePanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Message", 4, width, height, guiHandler, settings);
		addButton(new MenuButton("okButton", "OK", 1, 1));
	}
}
