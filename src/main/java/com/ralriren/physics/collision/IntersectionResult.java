package com.ralriren.physics.collision;

import com.ralriren.utils.math.Vector3d;

/**
 * Where a query met a collision structure: the point, the surface normal there (unit length,
 * pointing out of the ground) and the query's own measure (segment fraction or penetration depth).
 */
public class IntersectionResult
{
	public final Vector3d point = new Vector3d();
	public final Vector3d normal = new Vector3d();
	public double value;
}
