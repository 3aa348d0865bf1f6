package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

/**
 * A force of a given direction and magnitude that is applied to its target particle every step
 * while it is attached to a body. The direction is used as given, so it is normally a unit
 * vector.
 */
public class Force
{
	private final Particle target;
	private final Vector3d direction;
	private double magnitude;

	public Force(Particle target, Vector3d direction, double magnitude)
	{
		this.target = target;
		this.direction = direction;
		this.magnitude = magnitude;
	}

	public Vector3d getDirection()
	{
		return direction;
	}

	public void setMagnitude(double magnitude)
	{
		this.magnitude = magnitude;
	}

	public void apply()
	{
		target.addForce(direction, magnitude);
	}
}
