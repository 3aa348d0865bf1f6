package com.ralriren.utils.math;

import com.jme.math.Vector3f;

/**
 * A vector of three doubles for the physics; copied to jME's float vectors for display.
 */
public class Vector3d
{
	public static final Vector3d UNIT_Z = new Vector3d(0, 0, 1);

	public double x;
	public double y;
	public double z;

	public Vector3d()
	{
	}

	public Vector3d(double x, double y, double z)
	{
		set(x, y, z);
	}

	public Vector3d set(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3d set(Vector3d v)
	{
		return set(v.x, v.y, v.z);
	}

	public Vector3d subtractLocal(Vector3d v)
	{
		return set(x - v.x, y - v.y, z - v.z);
	}

	/** Adds v times s to this vector. */
	public Vector3d scaleAddLocal(double s, Vector3d v)
	{
		return set(x + v.x * s, y + v.y * s, z + v.z * s);
	}

	public Vector3d multLocal(double s)
	{
		return set(x * s, y * s, z * s);
	}

	public double dot(Vector3d v)
	{
		return x * v.x + y * v.y + z * v.z;
	}

	public double length()
	{
		return Math.sqrt(dot(this));
	}

	public double distance(Vector3d v)
	{
		double dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** Scales this vector to length 1; a zero vector stays zero. */
	public Vector3d normalizeLocal()
	{
		double l = length();
		return l == 0 ? this : multLocal(1 / l);
	}

	/** Stores this × v in store (which may be this or v) and returns it. */
	public Vector3d cross(Vector3d v, Vector3d store)
	{
		return store.set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public Vector3f toVector3f(Vector3f store)
	{
		return store.set((float) x, (float) y, (float) z);
	}
}
