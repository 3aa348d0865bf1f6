/*
 * Physics tests of Bike on height arrays sampled every 0.5 m. Dropped onto flat ground, it must
 * settle upright on both wheels. At full throttle it must clear a jump without crashing. Turned
 * upside down, it must crash. bikeOn places each bike at 5.
 */
package com.ralriren.msm.physics.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.particle.Particle;

import org.junit.Test;

public class BikeTest
{
	private static Bike bikeOn(double[] heights)
	{
		Bike bike = new Bike(new CollisionStructure(heights, 0.5));
		bike.placeAt(5);
		return bike;
	}

	@Test
	public void droppedOnFlatGroundComesToRestOnBothWheels()
	{
		Bike bike = bikeOn(new double[100]);
		for(Particle p : bike.getParticles())
		{
			// Raising every particle 1.5 m makes the first step airborne.
			p.getPosition().y += 1.5;
		}
		bike.step();
		assertTrue(bike.isAirborne());
		for(int i = 0; i < 180; i++)
		{
			bike.step();
		}
		assertTrue(bike.getRearWheelCollision().isInContact());
		assertTrue(bike.getFrontWheelCollision().isInContact());
		assertFalse(bike.isCrashing());
		assertEquals(0, bike.getAirborneForTime(), 0);
		// After 180 more steps the speed and the frame angle must both be within 0.05 of zero.
		assertEquals(0, bike.getFrame().getVelocity().length(), 0.05);
		assertEquals(0, bike.getFrame().getAngle(), 0.05);
	}

	@Test
	public void throttleCarriesTheBikeOverAJump()
	{
		double[] h = new double[400];
		for(int i = 0; i < h.length; i++)
		{
			// a 3.5 m kicker at 60-70 m, a 10 m gap and a downslope landing from 80 m
			double x = i * 0.5;
			// With x = i * 0.5, the ramp rises 0.35 per metre from 60 m and nears 3.5 at 70 m. The
			// landing starts at 3.5 at 80 m and drops 0.12 per metre.
			h[i] = x > 60 && x < 70 ? (x - 60) * 0.35 : x >= 80 && x < 110 ? 3.5 - (x - 80) * 0.12 : 0;
		}
		Bike bike = bikeOn(h);
		bike.setThrottle(1);
		double airborne = 0;
		// The loop has no step cap; it runs until the rear axle passes 150 m and fails at the
		// first crash.
		while(bike.getRearWheel().getAxle().getPosition().x < 150)
		{
			bike.step();
			airborne = Math.max(airborne, bike.getAirborneForTime());
			assertFalse(bike.isCrashing());
		}
		// The longest airborne time seen during the run must exceed 0.5.
		assertTrue(airborne > 0.5);
	}

	@Test
	public void upsideDownBikeCrashes()
	{
		Bike bike = bikeOn(new double[100]);
		for(Particle p : bike.getParticles())
		{
			// Mapping y to 3 - y mirrors the bike about 1.5 m, leaving it upside down above the
			// ground.
			p.getPosition().y = 3 - p.getPosition().y;
		}
		// The loop stops at the first crash or after 120 steps.
		for(int i = 0; i < 120 && !bike.isCrashing(); i++)
		{
			bike.step();
		}
		assertTrue(bike.isCrashing());
	}
}
