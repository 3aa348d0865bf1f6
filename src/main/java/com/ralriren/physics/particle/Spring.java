package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

/**
 * A damped spring between two particles; its rest length is their distance when it is made.
 */
public class Spring
{
	protected final Particle a;
	protected final Particle b;
	protected final double restLength;
	protected double stiffness;
	protected double damping;

	private final Vector3d dir = new Vector3d();
	private final Vector3d relVel = new Vector3d();

	public Spring(Particle a, Particle b, double stiffness, double damping)
	{
		this.a = a;
		this.b = b;
		this.stiffness = stiffness;
		this.damping = damping;
		restLength = a.getPosition().distance(b.getPosition());
	}

	/** Pushes the ends apart when shorter than the rest length and pulls them together when longer. */
	public void apply()
	{
		dir.set(b.getPosition()).subtractLocal(a.getPosition());
		double length = dir.length();
		if(length == 0)
		{
			return;
		}
		dir.multLocal(1 / length);
		double stretchSpeed = relVel.set(b.getVelocity()).subtractLocal(a.getVelocity()).dot(dir);
		double f = forceFor(length) + damping * stretchSpeed;
		a.addForce(dir, f);
		b.addForce(dir, -f);
	}

	/** The pulling force for the given length (negative pushes). */
	protected double forceFor(double length)
	{
		return stiffness * (length - restLength);
	}
}
