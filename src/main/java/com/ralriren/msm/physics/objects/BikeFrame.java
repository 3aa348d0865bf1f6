package com.ralriren.msm.physics.objects;

import com.ralriren.TransformationProvider;
import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleGroup;
import com.ralriren.utils.math.Quaterniond;
import com.ralriren.utils.math.Vector3d;

/**
 * The bike's body: rear damper attachment, fork head, swingarm pivot and rider, joined by stiff
 * springs in the Bike. As a transformation provider it gives the frame's own coordinate system:
 * the layout of Bike's REST_ constants (rear axle at the origin at rest), moved and turned with
 * the frame.
 */
public class BikeFrame extends ParticleGroup implements TransformationProvider
{
	private final Particle rearDamperAttachment;
	private final Particle fork;
	private final Particle swingarmPivot;
	private final Particle rider;
	Suspension frontSuspension;
	Suspension rearSuspension;

	private final Vector3d translation = new Vector3d();
	private final Vector3d restCenter = new Vector3d();
	private final Quaterniond rotation = new Quaterniond();
	private final Vector3d scale = new Vector3d(1, 1, 1);

	BikeFrame(Particle rearDamperAttachment, Particle fork, Particle swingarmPivot, Particle rider)
	{
		this.rearDamperAttachment = rearDamperAttachment;
		this.fork = fork;
		this.swingarmPivot = swingarmPivot;
		this.rider = rider;
		particles.add(rearDamperAttachment);
		particles.add(fork);
		particles.add(swingarmPivot);
		particles.add(rider);
		getCenterOfMass(restCenter);
	}

	public Particle getRearDamperAttachment()
	{
		return rearDamperAttachment;
	}

	public Particle getFork()
	{
		return fork;
	}

	public Particle getSwingarmPivot()
	{
		return swingarmPivot;
	}

	public Particle getRider()
	{
		return rider;
	}

	public boolean isFrontSuspensionBroken()
	{
		return frontSuspension.broken;
	}

	public boolean isRearSuspensionBroken()
	{
		return rearSuspension.broken;
	}

	/** How far the frame is turned from its rest layout, counter-clockwise in radians. */
	public double getAngle()
	{
		Vector3d r = rearDamperAttachment.getPosition(), f = fork.getPosition();
		return Math.atan2(f.y - r.y, f.x - r.x) - Math.atan2(Bike.REST_FORK[1] - Bike.REST_REAR_DAMPER[1], Bike.REST_FORK[0] - Bike.REST_REAR_DAMPER[0]);
	}

	/** Where the frame's origin (the rear axle's rest place) is now. */
	public Vector3d getWorldTranslation()
	{
		double a = getAngle(), c = Math.cos(a), s = Math.sin(a);
		getCenterOfMass(translation);
		return translation.set(translation.x - c * restCenter.x + s * restCenter.y, translation.y - s * restCenter.x - c * restCenter.y, 0);
	}

	public Quaterniond getWorldRotation()
	{
		return rotation.fromAngleZ(getAngle());
	}

	public Vector3d getWorldScale()
	{
		return scale;
	}
}
