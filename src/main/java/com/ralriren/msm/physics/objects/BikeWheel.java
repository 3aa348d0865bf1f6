package com.ralriren.msm.physics.objects;

import com.ralriren.TransformationProvider;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleGroup;
import com.ralriren.utils.math.Quaterniond;
import com.ralriren.utils.math.Vector3d;

/**
 * A wheel: one particle at the axle with a radius, plus the spin angle shown on screen (rolling
 * on the ground, keeping its spin in the air).
 */
public class BikeWheel extends ParticleGroup implements TransformationProvider
{
	private final Particle axle;
	private final double radius;
	/** Spin angle in radians, counter-clockwise positive (rolling forward decreases it). */
	double angle;
	double angularVelocity;

	private final Quaterniond rotation = new Quaterniond();
	private final Vector3d scale = new Vector3d(1, 1, 1);

	public BikeWheel(double mass, double radius)
	{
		this.radius = radius;
		axle = new Particle(mass, 0, 0);
		particles.add(axle);
	}

	public Particle getAxle()
	{
		return axle;
	}

	public double getRadius()
	{
		return radius;
	}

	public Vector3d getWorldTranslation()
	{
		return axle.getPosition();
	}

	public Quaterniond getWorldRotation()
	{
		return rotation.fromAngleZ(angle);
	}

	public Vector3d getWorldScale()
	{
		return scale;
	}
}
