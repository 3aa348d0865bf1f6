package com.ralriren.physics.collision;

import com.ralriren.utils.math.Vector3d;

/**
 * The ground of a side-view track: a polyline through one height per x step, starting at x 0.
 * Beyond its ends the ground continues level at the end heights. The area below the line is solid.
 */
public class CollisionStructure
{
	private final double[] heights;
	private final double xStep;

	public CollisionStructure(double[] heights, double xStep)
	{
		this.heights = heights;
		this.xStep = xStep;
	}

	private double h(int i)
	{
		return heights[Math.max(0, Math.min(heights.length - 1, i))];
	}

	public double getHeightAt(double x)
	{
		double f = x / xStep;
		int i = (int) Math.floor(f);
		f -= i;
		return h(i) + (h(i + 1) - h(i)) * f;
	}

	private void normalOf(int i, Vector3d store)
	{
		store.set(-(h(i + 1) - h(i)), xStep, 0).normalizeLocal();
	}

	/**
	 * Finds the first point where the segment from-to crosses the ground line. On a hit, result holds
	 * the point, the ground normal there and in value the fraction of the way from from to to.
	 */
	public boolean intersectSegment(Vector3d from, Vector3d to, IntersectionResult result)
	{
		double dx = to.x - from.x, dy = to.y - from.y;
		int i0 = (int) Math.floor(Math.min(from.x, to.x) / xStep);
		int i1 = (int) Math.floor(Math.max(from.x, to.x) / xStep);
		double best = 2;
		for(int i = i0; i <= i1; i++)
		{
			// ground segment from (ax, ay) to (ax + xStep, ay + ey), parameter u in [0, 1]
			double ax = i * xStep, ay = h(i), ey = h(i + 1) - ay;
			double den = dx * ey - dy * xStep;
			if(den == 0)
			{
				continue;
			}
			double t = ((ax - from.x) * ey - (ay - from.y) * xStep) / den;
			double u = ((ax - from.x) * dy - (ay - from.y) * dx) / den;
			if(t >= 0 && t <= 1 && u >= 0 && u <= 1 && t < best)
			{
				best = t;
				normalOf(i, result.normal);
			}
		}
		if(best > 1)
		{
			return false;
		}
		result.value = best;
		result.point.set(from.x + dx * best, from.y + dy * best, 0);
		return true;
	}

	/**
	 * Tests a circle against the ground. On contact, result holds the nearest ground point, the
	 * direction from it to the centre as normal and in value how deep the circle reaches into the
	 * ground. A centre below the ground line always touches.
	 */
	public boolean intersectCircle(double cx, double cy, double radius, IntersectionResult result)
	{
		double bestSq = radius * radius;
		boolean hit = false;
		int i0 = (int) Math.floor((cx - radius) / xStep);
		int i1 = (int) Math.floor((cx + radius) / xStep);
		for(int i = i0; i <= i1; i++)
		{
			double ax = i * xStep, ay = h(i), ey = h(i + 1) - ay;
			double u = ((cx - ax) * xStep + (cy - ay) * ey) / (xStep * xStep + ey * ey);
			u = Math.max(0, Math.min(1, u));
			double px = ax + xStep * u, py = ay + ey * u;
			double dSq = (cx - px) * (cx - px) + (cy - py) * (cy - py);
			if(dSq < bestSq)
			{
				bestSq = dSq;
				hit = true;
				result.point.set(px, py, 0);
			}
		}
		double ground = getHeightAt(cx);
		if(cy < ground)
		{
			// Sunk below the line: push straight out along the ground normal under the centre.
			normalOf((int) Math.floor(cx / xStep), result.normal);
			result.point.set(cx, ground, 0);
			result.value = radius + (ground - cy) * result.normal.y;
			return true;
		}
		if(!hit)
		{
			return false;
		}
		double d = Math.sqrt(bestSq);
		if(d == 0)
		{
			normalOf((int) Math.floor(cx / xStep), result.normal);
		}
		else
		{
			result.normal.set(cx - result.point.x, cy - result.point.y, 0).multLocal(1 / d);
		}
		result.value = radius - d;
		return true;
	}
}
