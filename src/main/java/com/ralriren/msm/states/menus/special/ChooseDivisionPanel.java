package com.ralriren.msm.states.menus.special;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;

import java.util.ArrayList;

/**
 * The divisions (menu "ChooseDivision"): a button per division, disabled while locked, with
 * "Accomplished" under it. Choosing a division tells the listener and shows "ChooseTrack" again,
 * as does "backButton".
 */
public class ChooseDivisionPanel extends ChoicePanel
{
	private static final long serialVersionUID = 1L;
	private IChosenDivisionListener chosenDivisionListener;

	public interface IChosenDivisionListener
	{
		void chosenDivision(int divisionIndex);
	}

	public ChooseDivisionPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("ChooseDivision", width, height, guiHandler, settings);
		addBottomButton("backButton", "Back", new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f position)
			{
				showTracks();
			}
		});
	}

	public void setChosenDivisionListener(IChosenDivisionListener chosenDivisionListener)
	{
		this.chosenDivisionListener = chosenDivisionListener;
	}

	/**
	 * Shows the divisions as the profile has them; the divisions in the lists (which may be null)
	 * change to their new look in startEffects. The chosen division gets the focus.
	 */
	public void buildDivisionButtons(int chosenDivisionIndex, DivisionDescriptor descriptor, Profile profile,
			ArrayList<Integer> accomplished, ArrayList<Integer> unlocked)
	{
		String[] names = new String[descriptor.getNumberOfDivisions()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = "Division " + (i + 1);
		}
		build("Choose a division", "division", names, 1);
		ProgressData.Division[] divisions = profile.getData().getProgressData().getDivisions();
		for (int i = 0; i < names.length; i++)
		{
			show(i, divisions[i].isUnlocked(), !divisions[i].isUnlocked() ? LOCKED : divisions[i].isAccomplished() ? ACCOMPLISHED : "",
					accomplished, unlocked);
		}
		setFocusChoice(chosenDivisionIndex);
	}

	/** The division's button, or null when there is none. */
	public MenuButton getDivisionButton(int divisionIndex)
	{
		return divisionIndex >= 0 && divisionIndex < buttons.length ? buttons[divisionIndex] : null;
	}

	@Override
	protected void chosen(int index)
	{
		chosenDivisionListener.chosenDivision(index);
		showTracks();
	}

	private void showTracks()
	{
		getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "ChooseTrack" } });
	}
}
