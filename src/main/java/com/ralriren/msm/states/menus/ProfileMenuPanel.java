package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Profile;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The saved profiles: clicking the profile name steps through them, Choose makes the shown one
 * current; New and Rename open the panels that make or rename a profile.
 */
public class ProfileMenuPanel extends ColumnMenuPanel
{
	private TextButton profileButton;
	private ArrayList<String> names = new ArrayList<String>();
	private int shown;

	public ProfileMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Profiles", width, height, guiHandler, settings);
		profileButton = (TextButton)addButton(new TextButton("profileButton", textSize), layout, new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				shown = (shown + 1) % names.size();
				profileButton.setText(names.get(shown));
			}
		});
		addButton("chooseProfileButton", "Choose", new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				Profile.setCurrentProfile(getSettings(), names.get(shown));
				getEventManager().fireEvent("PreviousMenu");
			}
		});
		addSwitchButton("newProfileButton", "New", "NewProfile");
		addSwitchButton("renameProfileButton", "Rename", "EnterName");
		addBackButton();
		layout.doLayout();
	}

	/**
	 * Lists the saved profiles, the files "name.profile" in the savegame folder, with the current
	 * one shown first.
	 */
	@Override
	public void onActivate()
	{
		super.onActivate();
		String current = Profile.getCurrentProfileName(getSettings());
		names.clear();
		for (String file : new File(SystemFolder.getSavegameFolder(null)).list())
		{
			if (file.endsWith(".profile"))
				names.add(file.substring(0, file.length() - ".profile".length()));
		}
		Collections.sort(names);
		shown = names.indexOf(current);
		profileButton.setText(current);
	}
}
