/*
 * Checks a ScrollableLabelList refilled the way a caller would do it: clear, add, then select the
 * first item. It also checks that a double click on a row selects that row, clicks the linked
 * widget exactly once and gives it focus. The attacks field tallies the Attack button's clicks.
 */
package com.ralriren.msm.gui.turbogui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.FontLoader;
import com.ralriren.msm.loaders.ResourceManager;

import org.junit.Test;

public class ScrollableLabelListTest
{
	/**
	 * Incremented by the Attack button's listener, so it counts the clicks simulated by the list.
	 */
	private int attacks = 0;

	@Test
	public void refillSelectsFirstItemAndDoubleClickClicksTheWidget()
	{
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		FontLoader fonts = new FontLoader();
		fonts.addPath("fonts");
		ResourceManager.getInstance().registerLoader(fonts);
		GuiHandler gui = new GuiHandler();
		// Three rows of 20 fit between the borders of 6.
		ScrollableLabelList<String> list = new ScrollableLabelList<String>("RacesList", 200, 75, gui, "normal_small_black", "corner", "edge",
				"combobox", 0.3f, 20);
		MenuButton attack = new MenuButton("attackButton", "Attack", 1, 1);
		attack.addListener(new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPos)
			{
				attacks++;
			}
		});
		list.setSimulateClickWidgetOnDoubleClick(attack);
		assertNull(list.getSelected());

		// The refill TimeAttackInfoPanel does: clear, add, select the first.
		String[] races = { "1:02.10", "1:03.55", "1:04.00", "1:09.12" };
		// Adding and clearing first shows that the old item does not survive into the count of 4.
		list.addItems(new String[] { "old" });
		list.clear();
		list.addItems(races);
		list.setSelectedItem(races[0]);
		assertEquals("1:02.10", list.getSelected());
		assertEquals(4, list.getItemCount());

		// A double click on the second row selects it and presses Attack once (the list is at 0, 0).
		Vector3f secondRow = new Vector3f(0, 37.5f - 6 - 30, 0);
		list.onLeftMouseClicked(secondRow);
		// The second click at the same point is what makes it a double click.
		list.onLeftMouseClicked(secondRow);
		assertEquals("1:03.55", list.getSelected());
		assertEquals(1, attacks);
		assertEquals(attack, gui.getFocusedWidget());
	}
}
