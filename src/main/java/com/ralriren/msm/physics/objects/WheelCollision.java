package com.ralriren.msm.physics.objects;

import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;

/**
 * The contact of one wheel with the ground: whether the wheel touched it during the last step and
 * the contact found in the latest sub-step.
 */
public class WheelCollision
{
	private final BikeWheel wheel;
	private final CollisionStructure collisionStructure;
	final IntersectionResult contact = new IntersectionResult();
	boolean inContact;

	WheelCollision(BikeWheel wheel, CollisionStructure collisionStructure)
	{
		this.wheel = wheel;
		this.collisionStructure = collisionStructure;
	}

	public boolean isInContact()
	{
		return inContact;
	}

	public CollisionStructure getCollisionStructure()
	{
		return collisionStructure;
	}

	/** Tests the wheel against the ground; on contact the result is in contact. */
	boolean test()
	{
		return collisionStructure.intersectCircle(wheel.getAxle().getPosition().x, wheel.getAxle().getPosition().y, wheel.getRadius(), contact);
	}
}
