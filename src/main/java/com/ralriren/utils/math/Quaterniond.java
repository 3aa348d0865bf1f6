package com.ralriren.utils.math;

import com.jme.math.Quaternion;

/**
 * A rotation as a quaternion of doubles; copied to jME's float quaternion for display.
 */
public class Quaterniond
{
	public double x;
	public double y;
	public double z;
	public double w = 1;

	/** Sets this to a rotation of angle radians about the z axis (the side-view plane's normal). */
	public Quaterniond fromAngleZ(double angle)
	{
		x = 0;
		y = 0;
		z = Math.sin(angle / 2);
		w = Math.cos(angle / 2);
		return this;
	}

	public Quaternion toFloatQuaternion(Quaternion store)
	{
		store.set((float) x, (float) y, (float) z, (float) w);
		return store;
	}
}
