package com.ralriren.msm.components;

import com.ralriren.TransformationProvider;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.objects.BikeFrame;
import com.ralriren.utils.math.Quaterniond;
import com.ralriren.utils.math.Vector3d;

/**
 * The rider's lean on the bike, horizontal (forward positive, back negative) and vertical (up
 * positive, crouched negative), each from -1 to 1. The lean moves at LEAN_SPEED per second toward
 * the overriding lean that a steering component sets every update. As a transformation provider it
 * gives the rider's place: the rider particle moved by the lean in the frame's directions, turned
 * with the frame and tipped by the horizontal lean.
 */
public class LeaningComponent extends AbstractComponent implements TransformationProvider
{
	private static final float LEAN_SPEED = 4;
	private static final double HORISONTAL_REACH = 0.25, VERTICAL_REACH = 0.15, TIP_ANGLE = 0.35;

	private final BikeFrame frame;
	private float horisontalLean;
	private float verticalLean;
	private float overridingHorisontalLean;
	private float overridingVerticalLean;

	private final Vector3d translation = new Vector3d();
	private final Quaterniond rotation = new Quaterniond();
	private final Vector3d scale = new Vector3d(1, 1, 1);

	public LeaningComponent(BikeFrame frame)
	{
		super("LeaningComponent");
		this.frame = frame;
	}

	public void setOverridingHorisontalLean(float lean)
	{
		overridingHorisontalLean = Math.max(-1, Math.min(1, lean));
	}

	public void setOverridingVerticalLean(float lean)
	{
		overridingVerticalLean = Math.max(-1, Math.min(1, lean));
	}

	@Override
	protected void componentUpdate(float tpf)
	{
		horisontalLean = approach(horisontalLean, overridingHorisontalLean, LEAN_SPEED * tpf);
		verticalLean = approach(verticalLean, overridingVerticalLean, LEAN_SPEED * tpf);
	}

	private static float approach(float value, float target, float maxChange)
	{
		return value + Math.max(-maxChange, Math.min(maxChange, target - value));
	}

	public Vector3d getWorldTranslation()
	{
		double a = frame.getAngle(), c = Math.cos(a), s = Math.sin(a);
		double forward = horisontalLean * HORISONTAL_REACH, up = verticalLean * VERTICAL_REACH;
		Vector3d rider = frame.getRider().getPosition();
		return translation.set(rider.x + c * forward - s * up, rider.y + s * forward + c * up, 0);
	}

	public Quaterniond getWorldRotation()
	{
		return rotation.fromAngleZ(frame.getAngle() - horisontalLean * TIP_ANGLE);
	}

	public Vector3d getWorldScale()
	{
		return scale;
	}
}
