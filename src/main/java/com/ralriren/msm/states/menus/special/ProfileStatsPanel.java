/*
 * Rebuilds the current profile's stats on every activation and only then hands over to
 * LinesPanel's activation, which lays out the rows and focuses the back button. The constructor
 * stacks three text lines, the scrollable list and the button row as weighted rows. onActivate
 * walks every division and track of the profile's difficulty, counting tracks, accomplished tracks
 * and recorded races, and builds one list row for each track that has races.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.ScrollableLabelList;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProfileData;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.utils.TimeFunctions;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The current profile's stats (menu "ProfileStats"): its name and difficulty, how many tracks it
 * has accomplished and races recorded, and a list of the best time of each raced track; shown
 * afresh on each activation. "backButton" fires "ButtonPressed".
 */
public class ProfileStatsPanel extends LinesPanel
{
	private static final long serialVersionUID = 1L;
	private ScrollableLabelList<String> bestTimes;

	public ProfileStatsPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("ProfileStats", 3, width, height, guiHandler, settings);
		bestTimes = new ScrollableLabelList<String>("BestTimesList", width * .6f, height * .4f, guiHandler, "normal_small_black", "corner", "edge", "combobox", 0.3f, DisplaySystem.getDisplaySystem().getHeight() * 0.0225f);
		BaseLayout listLayout = new BaseLayout();
		listLayout.setPadding(.2f, .1f);
		listLayout.add(bestTimes);
		// Weight 5 against the lines' 3 and the button row's 1.5, which addButton adds next, gives
		// the list 5 of 9.5 parts of the height.
		addRow(listLayout, 5);
		addWidget(bestTimes);
		addButton(new MenuButton("backButton", "Back", 1, 1));
	}

	@Override
	public void onActivate()
	{
		Profile profile = Profile.getCurrentProfile(getSettings());
		DivisionDescriptor descriptor;
		try
		{
			descriptor = profile.getDifficulty().getDivisionDescriptor();
		}
		catch (IOException e)
		{
			// If the division descriptor cannot be loaded, activation ends with an unchecked
			// game-state exception.
			throw new MsmGameStateException(e);
		}
		ProfileData data = profile.getData();
		int tracks = 0;
		int accomplished = 0;
		int races = 0;
		ArrayList<String> rows = new ArrayList<String>();
		for (int d = 0; d < descriptor.getNumberOfDivisions(); d++)
		{
			for (int t = 0; t < descriptor.getNumberOfTracks(d); t++)
			{
				tracks++;
				if (data.getProgressData().getDivisions()[d].getTracks()[t].isAccomplished())
				{
					accomplished++;
				}
				RaceData[] raced = data.getRaces(d, t);
				if (raced != null)
				{
					races += raced.length;
					// The time shown is that of the first entry in the track's race array; a track
					// with no races gets no row.
					rows.add("Division " + (d + 1) + "  " + descriptor.getTrack(d, t) + "  "
							+ TimeFunctions.getMinSecHundredths(raced[0].getPassedFinishlineAtTime()) + "  (" + raced.length + " races)");
				}
			}
		}
		setLines(profile.getName() + " (" + profile.getDifficulty().getName() + ")",
				"Tracks accomplished: " + accomplished + " of " + tracks, "Races recorded: " + races);
		// Cleared first so that rows from a previous activation are not listed twice.
		bestTimes.clear();
		bestTimes.addItems(rows.toArray(new String[rows.size()]));
		super.onActivate();
	}
}
