package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;

/**
 * The current profile on the main menu: its name, difficulty and how many career tracks it has
 * won, with buttons to the profiles menu and to the profile's stats ("profileStatsButton", which
 * the main menu's state handles). update shows the profile current at that moment.
 */
public class ProfilePanel extends ColumnMenuPanel
{
	private Label nameLabel;
	private Label difficultyLabel;
	private Label progressLabel;

	public ProfilePanel(String name, float width, float height, GuiHandler guiHandler, GameSettings settings, float textSize)
	{
		super(name, width, height, guiHandler, settings);
		this.textSize = textSize;
		nameLabel = addLabel("profileNameLabel", "");
		difficultyLabel = addLabel("profileDifficultyLabel", "");
		progressLabel = addLabel("profileProgressLabel", "");
		addSwitchButton("changeProfileButton", "Change profile", "Profiles");
		addButton("profileStatsButton", "Stats");
		layout.doLayout();
		// MenuState shows its first menu before this panel exists, so it is filled here too
		update();
	}

	public void update()
	{
		Profile profile = Profile.getCurrentProfile(getSettings());
		int won = 0;
		int tracks = 0;
		for (ProgressData.Division division : profile.getData().getProgressData().getDivisions())
		{
			for (ProgressData.Division.Track track : division.getTracks())
			{
				tracks++;
				if (track.isAccomplished())
					won++;
			}
		}
		nameLabel.setText(profile.getName());
		difficultyLabel.setText(profile.getDifficulty().getName());
		progressLabel.setText("Tracks won: " + won + " of " + tracks);
	}
}
