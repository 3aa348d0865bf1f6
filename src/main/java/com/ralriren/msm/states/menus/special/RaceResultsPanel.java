package com.ralriren.msm.states.menus.special;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.msm.utils.TimeFunctions;

/**
 * The results of a race (menu "RaceResults"): each bike by place with its finish time, and
 * "continueButton".
 */
public class RaceResultsPanel extends LinesPanel
{
	private static final long serialVersionUID = 1L;

	public RaceResultsPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("RaceResults", 5, width, height, guiHandler, settings);
		addButton(new MenuButton("continueButton", "Continue", 1, 1));
	}

	/** Lists the bikes from first place down; bikes that did not finish come last. */
	public void setResults(RaceResults results)
	{
		int bikes = results.getNumberOfBikes();
		String[] texts = new String[bikes + 1];
		texts[0] = "Results";
		int line = 1;
		for (int place = 1; place <= bikes; place++)
		{
			for (int bike = 0; bike < bikes; bike++)
			{
				if (results.getPlace(bike) == place)
				{
					texts[line++] = place + ".  Bike " + (bike + 1) + "   " + TimeFunctions.getMinSecHundredths(results.getFinishTime(bike));
				}
			}
		}
		for (int bike = 0; bike < bikes; bike++)
		{
			if (results.getPlace(bike) == 0)
			{
				texts[line++] = "-  Bike " + (bike + 1) + "   did not finish";
			}
		}
		setLines(texts);
	}
}
