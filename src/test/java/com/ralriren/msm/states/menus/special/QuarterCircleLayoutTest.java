package com.ralriren.msm.states.menus.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme.math.Vector2f;
import com.ralriren.gui.widget.utils.DummyResizeableWidget;

import org.junit.Test;

public class QuarterCircleLayoutTest
{
	@Test
	public void placesThreeWidgetsEvenlyOnTheArc()
	{
		QuarterCircleLayout layout = new QuarterCircleLayout(new Vector2f(), 100, 100, 0);
		DummyResizeableWidget[] slots = new DummyResizeableWidget[3];
		for (int i = 0; i < 3; i++)
		{
			slots[i] = new DummyResizeableWidget();
			layout.add(slots[i]);
		}
		layout.doLayout();

		// Northwest: the first slot at the left end, the last at the top, the middle half way.
		Vector2f first = slots[0].getPosition();
		Vector2f middle = slots[1].getPosition();
		Vector2f last = slots[2].getPosition();
		assertTrue(first.x < middle.x && middle.x < last.x && first.y < middle.y && middle.y < last.y);
		assertEquals(first.distance(middle), middle.distance(last), 0.01f);
		// Boxes of 76.5 (the chord), on a radius of 100 - 76.5 / 2 around a centre half a radius
		// right of and below the layout's centre.
		Vector2f centre = new Vector2f(61.73f / 2, -61.73f / 2);
		for (DummyResizeableWidget slot : slots)
		{
			assertEquals(76.54f, slot.getWidth(), 0.01f);
			assertEquals(61.73f, slot.getPosition().distance(centre), 0.01f);
		}
	}
}
