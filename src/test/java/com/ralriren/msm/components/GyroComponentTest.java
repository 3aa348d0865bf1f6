/*
 * Checks that a gyro's permanent tilt turns a bike in the air. It compares the frame angle after
 * 60 steps of free fall for tilts of 0, +0.05 and -0.05.
 */
package com.ralriren.msm.components;

import static org.junit.Assert.assertTrue;

import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.particle.Particle;

import org.junit.Test;

public class GyroComponentTest
{
	private static double angleAfterFall(double tilt)
	{
		// Ten zero heights make flat ground. Lifting every particle 100 m keeps the bike airborne
		// for all 60 steps, which the isAirborne assertion confirms.
		Bike bike = new Bike(new CollisionStructure(new double[10], 0.5));
		bike.placeAt(0);
		for(Particle p : bike.getParticles())
		{
			p.getPosition().y += 100;
		}
		LeaningComponent leaning = new LeaningComponent(bike.getFrame());
		GyroComponent gyro = new GyroComponent(bike, leaning);
		gyro.addPermanentTilt(tilt);
		for(int i = 0; i < 60; i++)
		{
			// The gyro is updated before each physics step, using Bike.STEP as the step length.
			gyro.update((float) Bike.STEP);
			bike.step();
		}
		assertTrue(bike.isAirborne());
		return bike.getFrame().getAngle();
	}

	@Test
	public void tiltInputRotatesAnAirborneBike()
	{
		// forward tilt turns the nose down (clockwise), backward tilt turns it up
		double still = angleAfterFall(0);
		// Each tilted result must differ from the untilted angle by more than 0.5.
		assertTrue(angleAfterFall(0.05) < still - 0.5);
		assertTrue(angleAfterFall(-0.05) > still + 0.5);
	}
}
