package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

/**
 * A point mass. Forces add up in an accumulator during a step; integrate then moves the particle
 * with semi-implicit Euler (velocity first, then position) and clears the accumulator.
 */
public class Particle
{
	private final double mass;
	private final Vector3d position = new Vector3d();
	private final Vector3d velocity = new Vector3d();
	private final Vector3d force = new Vector3d();

	public Particle(double mass, double x, double y)
	{
		this.mass = mass;
		position.set(x, y, 0);
	}

	public double getMass()
	{
		return mass;
	}

	public Vector3d getPosition()
	{
		return position;
	}

	public Vector3d getVelocity()
	{
		return velocity;
	}

	/** Adds direction times magnitude to the force acting during the current step. */
	public void addForce(Vector3d direction, double magnitude)
	{
		force.scaleAddLocal(magnitude, direction);
	}

	public void integrate(double dt)
	{
		velocity.scaleAddLocal(dt / mass, force);
		position.scaleAddLocal(dt, velocity);
		force.set(0, 0, 0);
	}
}
