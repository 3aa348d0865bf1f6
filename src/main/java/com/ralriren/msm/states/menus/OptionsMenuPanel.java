/*
 * Shows four switch buttons, each opening the menu named by its third argument (Video, Audio,
 * Controls, Profiles), and a back button; the layout is computed once, after all are added.
 */
package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * The Options menu: video, audio, controls and profiles.
 */
public class OptionsMenuPanel extends ColumnMenuPanel
{
	public OptionsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Options", width, height, guiHandler, settings);
		addSwitchButton("videoButton", "Video", "Video");
		addSwitchButton("audioButton", "Audio", "Audio");
		addSwitchButton("controlsButton", "Controls", "Controls");
		addSwitchButton("profilesButton", "Profiles", "Profiles");
		addBackButton();
		layout.doLayout();
	}
}
