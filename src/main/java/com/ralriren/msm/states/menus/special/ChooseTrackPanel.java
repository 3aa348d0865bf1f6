package com.ralriren.msm.states.menus.special;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.statemachine.ChooseTrack;
import com.ralriren.msm.utils.TimeFunctions;

import java.util.ArrayList;

/**
 * The tracks of a division (menu "ChooseTrack"): a button per track, disabled while locked, with
 * "Accomplished" under it, or in time-attack mode the track's best time. Choosing a track tells
 * the listener. "backToMainMenuButton" fires "ButtonPressed"; "divisionsButton" shows
 * "ChooseDivision".
 */
public class ChooseTrackPanel extends ChoicePanel
{
	private static final long serialVersionUID = 1L;
	private IChosenTrackListener chosenTrackListener;
	private int divisionIndex;

	public interface IChosenTrackListener
	{
		void chosenTrack(int divisionIndex, int trackIndex);
	}

	public ChooseTrackPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("ChooseTrack", width, height, guiHandler, settings);
		addBottomButton("backToMainMenuButton", "Main menu", new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f position)
			{
				press(button.getName());
			}
		});
		addBottomButton("divisionsButton", "Divisions", new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f position)
			{
				getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "ChooseDivision" } });
			}
		});
	}

	public void setChosenTrackListener(IChosenTrackListener chosenTrackListener)
	{
		this.chosenTrackListener = chosenTrackListener;
	}

	/**
	 * Shows the division's tracks as the profile has them; the tracks in the lists (which may be
	 * null) change to their new look in startEffects. The last unlocked track gets the focus.
	 */
	public void buildTrackButtons(int divisionIndex, DivisionDescriptor descriptor, Profile profile, ArrayList<Integer> accomplished,
			ArrayList<Integer> unlocked, ChooseTrack.ChooseTrackMode mode)
	{
		this.divisionIndex = divisionIndex;
		boolean timeAttack = mode == ChooseTrack.ChooseTrackMode.TimeAttack;
		String[] names = new String[descriptor.getNumberOfTracks(divisionIndex)];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = descriptor.getTrack(divisionIndex, i);
		}
		build((timeAttack ? "Time attack: division " : "Division ") + (divisionIndex + 1), "track", names, 4);
		ProgressData.Division division = profile.getData().getProgressData().getDivisions()[divisionIndex];
		setFocusChoice(0);
		for (int i = 0; i < names.length; i++)
		{
			ProgressData.Division.Track track = division.getTracks()[i];
			String info = "";
			if (!track.isUnlocked())
			{
				info = LOCKED;
			}
			else if (timeAttack)
			{
				RaceData[] races = profile.getData().getRaces(divisionIndex, i);
				if (races != null)
				{
					info = TimeFunctions.getMinSecHundredths(races[0].getPassedFinishlineAtTime());
				}
			}
			else if (track.isAccomplished())
			{
				info = ACCOMPLISHED;
			}
			show(i, track.isUnlocked(), info, accomplished, unlocked);
			if (track.isUnlocked())
			{
				setFocusChoice(i);
			}
		}
	}

	@Override
	protected void chosen(int index)
	{
		chosenTrackListener.chosenTrack(divisionIndex, index);
	}
}
