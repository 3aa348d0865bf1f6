/*
 * Checks that SpatialScaleController scales its node to a target scale and calls each added
 * listener once it is done. The node's geometric update drives the controller frame by frame, as a
 * game loop would.
 */
package com.ralriren.utils.controllers;

import static org.junit.Assert.*;

import com.jme.math.Vector3f;
import com.jme.scene.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SpatialScaleControllerTest
{
	@Test
	public void scalesTheSpatialToTheTargetAndTellsItsListeners()
	{
		Node node = new Node("scaled");
		SpatialScaleController scaler = new SpatialScaleController(node);
		final List<AbstractSpatialController> finished = new ArrayList<AbstractSpatialController>();
		scaler.add(new IControllerListener()
		{
			public void controllerTaskFinished(AbstractSpatialController controller)
			{
				finished.add(controller);
			}
		});

		scaler.scaleTo(new Vector3f(2, 3, 1), 0.5f, 0.5f);
		// The spatial drives its controllers from its geometric update, as in a frame
		for (int frame = 0; frame < 5000 && finished.isEmpty(); frame++)
			node.updateGeometricState(0.04f, true);

		// The loop stops at the first notice or after 5000 frames of 0.04 s, so a controller that
		// never finishes ends the loop with an empty list.
		assertEquals(1, finished.size());
		assertSame(scaler, finished.get(0));
		assertEquals(2f, node.getLocalScale().x, 0.01f);
		assertEquals(3f, node.getLocalScale().y, 0.01f);
		assertEquals(1f, node.getLocalScale().z, 0.01f);
		// Each axis must end within 0.01 of the target, and the controller must no longer report
		// that it is scaling.
		assertFalse(scaler.isScaling());
	}
}
