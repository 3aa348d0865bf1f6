/*
 * Steers a bike frame toward a target tilt angle by pushing its rear damper attachment and its
 * fork in opposite directions along the bike's up vector. Each update first applies the held-down
 * tilt input through addTilt, then measures the bike's angle from its wheel centers and computes a
 * force from the target error, its running sum and its rate of change. The result is clamped,
 * scaled and written into two Force objects that the constructor attaches to the frame. When
 * Game.demoVariant equals 21, easy mode also shapes that force using a slew-limited track slope
 * and an airborne/grounded ramp.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.Game;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.physics.objects.BikeFrame;
import com.ralriren.msm.physics.objects.BikeWheel;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.physics.particle.Force;
import com.ralriren.physics.particle.Particle;
import com.ralriren.utils.math.Vector3d;

import java.util.logging.Logger;

public class GyroComponent extends AbstractComponent
{
	private BikeFrame frame;
	private Bike bike;

	public GyroComponent(Bike bike, LeaningComponent leaningComponent)
	{
		super("GyroComponent");

		if(Game.demoVariant == 21)
		{
			easy = true;
			Logger log = Logger.getLogger("Gyro");
			log.info("Diff: EASY");
		}
		else
		{
			easy = false;
			Logger log = Logger.getLogger("Gyro");
			log.info("Diff: HARD");
		}

		frame = bike.getFrame();
		this.bike = bike;
		this.leaningComponent = leaningComponent;

		rearTarget = frame.getRearDamperAttachment();
		frontTarget = frame.getFork();

		// Both forces start at zero magnitude; componentUpdate only rewrites their direction and
		// magnitude, and onDetach removes them from the frame again.
		rearForce = new Force(rearTarget, new Vector3d(), 0);
		frontForce = new Force(frontTarget, new Vector3d(), 0);
		frame.addForce(rearForce);
		frame.addForce(frontForce);
	}

	/**
	 * These buffers are static, so every instance shares them and they hold nothing between calls.
	 */
	private static Vector3d tempVec = new Vector3d();
	private static Vector3d rearToFrontWheel = new Vector3d();
	private static Vector3d bikeUp = new Vector3d();
	private static Vector3d tempVec2 = new Vector3d();

	private double prevBikeAngle = 0;
	private double prevDiff = 0;
	private int steps = 30;
	/**
	 * Ring buffer of the last 30 values of angleDiff * deltaTime; currentStep is the next slot to
	 * overwrite.
	 */
	private double[] diffs =  new double[steps];
	private int currentStep = 0;
	private double invMaxDiff = 0.7957747154594768; // 2.5 / PI

	private static final double groundThreshold = -0.8;
	private static final double airborneThreshold = 0.8;
	/**
	 * Ramps between -0.8 (grounded) and 0.8 (airborne). Rising at 16/s it crosses the full 1.6
	 * range in 0.1 s; falling at 1/s it takes 1.6 s.
	 */
	private double airborneOrGrounded = 0;

	@Override
	protected void componentUpdate(float deltaTime)
	{
		/** Update airborneOrGrounded */
		if(!bike.isCrashing())
		{
			// Grounded or airborne?
			if(bike.getAirborneForTime() > 0.1f)
			{
				airborneOrGrounded += deltaTime * 16;
			}
			else
			{
				airborneOrGrounded -= deltaTime * 1;
			}
			airborneOrGrounded = Math.min(airborneOrGrounded, airborneThreshold);
			airborneOrGrounded = Math.max(airborneOrGrounded, groundThreshold);
		}

		if(!bike.isCrashing())
		{
			// addTilt runs before bikeAngle, bikeChange and the smoothed slope are refreshed, so
			// it works from the previous update's values.
			addTilt(permanentAdderAmount);

			clampTilt();

			bikeAngle = getVectorUpAngle(getBikeUp(bikeUp));
			bikeChange = getAngleDiff(bikeAngle, prevBikeAngle);

			if(bike.isAirborne())
			{
				angle += bikeChange;
			}

			double angleDiff = getAngleDiff(angle, bikeAngle);

			prevBikeAngle = bikeAngle;

			if(easy)
			{
				storeSmoothedSlopeUnderBike(bike, deltaTime);

				// Bike turned more than PI / 5 in one step: reset
				if(bikeChange > 0.6283185307179586 || bikeChange < -0.6283185307179586)
				{
					angle = bikeAngle;
					prevDiff = 0;
					angleDiff = 0;
					smoothedSlope = 0;
					previousSlope = 0;

					airborneOrGrounded = airborneThreshold;
					return;
				}
			}

			// angleDiff is target minus bike, so the target itself drifts back toward the bike at
			// a rate of 2 per second.
			angle -= angleDiff * deltaTime * 2;

			double diff = angleDiff - prevDiff;
			// Derivative term: the change in error per second since the last update.
			diff /= deltaTime;

			double avgDiff = 0;

			diffs[currentStep] = angleDiff * deltaTime;
			currentStep++;
			if(currentStep >= steps)
			{
				currentStep = 0;
			}
			for(double d : diffs)
			{
				avgDiff += d;
			}

			// Dividing the sum of angleDiff * deltaTime by steps * deltaTime gives the mean error
			// over the buffer when the frame time is steady.
			avgDiff /= (double) steps * deltaTime;

			double force = angleDiff + avgDiff + diff;

			if(force > MAX_FORCE)
			{
				force = MAX_FORCE;
			}
			if(force < -MAX_FORCE)
			{
				force = -MAX_FORCE;
			}

			if(easy && !bike.getFrame().isFrontSuspensionBroken() && !bike.getFrame().isRearSuspensionBroken())
			{
				double deadSpeed = 0;

				double maxDeadSpeed;
				double forceUp;

				// The speed-dependent branch applies only when the target is below the bike and
				// the bike is no more than 0.4 rad below the smoothed slope.
				if(angle < bikeAngle && bikeAngle > smoothedSlope - 0.4)
				{
					if(bikeAngle > smoothedSlope)
					{
						forceUp = force * 60;
					}
					else
					{
						deadSpeed = -2.5d * (bikeAngle - smoothedSlope);
						double forceDown = force * 40;
						double speed = bike.getFrame().getVelocity().x;

						double minSpeed = 30;
						maxDeadSpeed = 70;

						if(speed > maxDeadSpeed)
						{
							speed = maxDeadSpeed;
						}
						else if(speed < minSpeed)
						{
							speed = minSpeed;
						}

						// Example: bikeAngle 0.2 below the slope gives deadSpeed 0.5; at speed 50
						// the fraction is (50-30)/40 = 0.5, so the multiplier is 40 + 180 * (0.5 +
						// 0.5 * 0.5) = 175.
						forceDown += force * 180 * (deadSpeed + (1-deadSpeed) * ((speed - minSpeed) / (maxDeadSpeed - minSpeed)));

						forceUp = forceDown;
					}
				}
				else
				{
					forceUp = force * 220;
				}

				double forceDown = force * 60;

				// Far from the slope, or beyond 0.75 * PI either way, the grounded multiplier
				// falls back to 60.
				if(bikeAngle < smoothedSlope - 1.35 || bikeAngle > smoothedSlope + 1.2 ||
						bikeAngle < -PI * 0.75 || bikeAngle > PI * 0.75)
				{
					forceUp = force * 60;
				}

				// Blend between forceDown (airborne) and forceUp (grounded)
				force = forceDown + (forceUp - forceDown) * (1-((airborneOrGrounded - groundThreshold) / (airborneThreshold-groundThreshold)));
			}
			else
			{
				force *= 60;
			}

			prevDiff = angleDiff;

			leaningComponent.setOverridingHorisontalLean((float) (angleDiff * invMaxDiff));
			leaningComponent.setOverridingVerticalLean(-0.4f);

			// A positive force lifts the rear and pushes the fork down; a negative one swaps the
			// directions, and the magnitude is made positive.
			if(force > 0)
			{
				rearForce.getDirection().set(bikeUp);
				frontForce.getDirection().set(bikeUp).multLocal(-1.0);
			}
			else
			{
				force = -force;
				rearForce.getDirection().set(bikeUp).multLocal(-1.0);
				frontForce.getDirection().set(bikeUp);
			}

			rearForce.setMagnitude(force);
			frontForce.setMagnitude(force);
		}
	}

	private IntersectionResult result = new IntersectionResult();
	private double previousSlope = 0;
	private double smoothedSlope = 0;
	private static final double maxSlopeDelta = 1.0; // max slope change per second (radians)
	private double storeSmoothedSlopeUnderBike(Bike bike, float deltaTime)
	{
		// Airborne resets the slope to 0, so after landing the slope climbs back at most
		// maxSlopeDelta per second. At deltaTime 0.02 that is 0.02 rad per update.
		if(bike.isAirborne())
		{
			smoothedSlope = 0;
			return 0;
		}

		double slope = getTrackSlopeUnderBike(bike);
		if(slope < smoothedSlope - maxSlopeDelta * deltaTime)
		{
			smoothedSlope -= maxSlopeDelta * deltaTime;
		}
		else if(slope > smoothedSlope + maxSlopeDelta * deltaTime)
		{
			smoothedSlope += maxSlopeDelta * deltaTime;
		}
		else
		{
			smoothedSlope = slope;
		}

		return smoothedSlope;
	}

	private double getTrackSlopeUnderBike(Bike bike)
	{
		// With both wheels down the slope is atan(-dy/dx) of the rear-to-front wheel vector, so
		// level wheels give 0.
		if(bike.getFrontWheelCollision().isInContact() && bike.getRearWheelCollision().isInContact())
		{
			bike.getRearWheel().getCenterOfMass(tempVec);
			bike.getFrontWheel().getCenterOfMass(tempVec2);
			tempVec2.subtractLocal(tempVec);
			return previousSlope = Math.atan(-tempVec2.y/tempVec2.x);
		}

		CollisionStructure collisionStructure = null;
		BikeWheel wheel = null;
		if(bike.getFrontWheelCollision().isInContact())
		{
			collisionStructure = bike.getFrontWheelCollision().getCollisionStructure();
			wheel = bike.getFrontWheel();
		}
		else if(bike.getRearWheelCollision().isInContact())
		{
			collisionStructure = bike.getRearWheelCollision().getCollisionStructure();
			wheel = bike.getRearWheel();
		}
		else
		{
			return previousSlope;
		}

		wheel.getCenterOfMass(tempVec2);
		tempVec.set(tempVec2);
		// With one wheel down, a segment from that wheel's center straight down to y = -10000 is
		// cast against its collision structure, and the slope comes from the hit normal.
		tempVec.y = -10000;

		collisionStructure.intersectSegment(tempVec2, tempVec, result);

		if (result.normal.y == 0)
		{
			// A horizontal normal returns 0 without updating previousSlope.
			return 0;
		}
		return previousSlope = Math.atan(result.normal.x/result.normal.y);
	}

	private double getAngleDiff(double a, double b)
	{
		// Differences beyond 1.2 * PI are wrapped by 2 * PI. For example a = 3 and b = -3 gives 6,
		// which becomes 6 - 6.283 = -0.283.
		double diff = a - b;

		// 3.7699111843077517 = 1.2 * PI
		if (diff < -3.7699111843077517)
		{
			diff += 2 * PI;
		}
		else if (diff > 3.7699111843077517)
		{
			diff -= 2 * PI;
		}
		return diff;
	}

	/**
	 * Set rather than accumulated: componentUpdate passes this same amount to addTilt on every
	 * update.
	 */
	private double permanentAdderAmount = 0;

	public void addPermanentTilt(double permanentAdderAmount)
	{
		this.permanentAdderAmount = permanentAdderAmount;
	}

	public void addTilt(double amount)
	{
		if (isPaused())
		{
			return;
		}

		double oldAngle = angle;
		double angleDiff = getAngleDiff(angle, bikeAngle);

		// When the input pushes against the current error, hard mode snaps the target to the bike,
		// while easy mode moves it 30% of the way.
		if(angleDiff < 0 && amount > 0)
		{
				angle = !easy ? bikeAngle : angle - angleDiff * 0.3;
		}
		if(angleDiff > 0 && amount < 0)
		{
			angle = !easy ? bikeAngle : angle - angleDiff * 0.3;
		}

		angle += amount * 0.5;

		if (bike.isAirborne())
		{
			// counteract bike
			if (bikeChange < -SMALL_TILT_ANGLE && amount <= 0)
			{
				angle -= angleDiff * 0.7f * (SMALL_TILT_ANGLE - bikeChange);
			}
			else if (bikeChange > SMALL_TILT_ANGLE && amount >= 0)
			{
				angle += angleDiff * 0.7f * (SMALL_TILT_ANGLE - bikeChange);
			}
		}

		if (bikeChange < 0 && amount > 0)
		{
			// spin in opposite direction if rotating towards it
			angle -= amount * (bikeChange * INV_PI * 120);
		}
		else if (bikeChange > 0 && amount < 0)
		{
			// spin in opposite direction if rotating towards it
			angle += amount * (bikeChange * INV_PI * 120);
		}

		if (easy)
		{
			// In easy mode the pre-update target plus the raw input is limited to 0.6 below and
			// 0.4 above the smoothed slope. The target is then blended from that limit (grounded,
			// weight 0) to the full result (airborne, weight 1).
			double minAngle = oldAngle + amount * 0.5;
			double maxLeftSidewaysRotation = 0.6;

			double maxRightSidewaysRotation = 0.4;
			if (minAngle < smoothedSlope - maxLeftSidewaysRotation)
			{
				minAngle = smoothedSlope - maxLeftSidewaysRotation;
			}
			else if(minAngle > smoothedSlope + maxRightSidewaysRotation)
			{
				minAngle = smoothedSlope + maxRightSidewaysRotation;
			}

			// Transition between positive and negative ground threshold
			angle = minAngle + (angle - minAngle) * ((airborneOrGrounded - groundThreshold) / (-groundThreshold - groundThreshold));
		}
	}


	private static final double SMALL_TILT_ANGLE = 0.05235987755982988; // PI / 60

	private double HALF_PI = Math.PI * 0.5d;
	private double PI = Math.PI;
	private double INV_PI = 1f / Math.PI;
	private double TWO_PI = Math.PI * 2;
	private double INV_TWO_PI = 1.0 / (2 * Math.PI);

	private double maxTilt = 250.0;
	private double minTilt = -250.0;

	private double bikeChange;

	private Force rearForce;
	private Force frontForce;

	private Particle rearTarget;
	private Particle frontTarget;

	private static final double MAX_FORCE = 5.833333333333333;

	private LeaningComponent leaningComponent;

	protected void clampTilt()
	{
		// Casting to int truncates toward zero, removing whole turns. For angle 7 that gives
		// 0.717, while 4 has no whole turn to remove and becomes -(6.283 - 4) = -2.283.
		double div = angle * INV_TWO_PI;

		angle -= ((int) div) * TWO_PI;

		if (angle > PI)
		{
			angle = -(TWO_PI - angle);
		}
		else if (angle < -PI)
		{
			angle = TWO_PI + angle;
		}
	}

	protected double getVectorUpAngle(Vector3d vec)
	{
		double angle = 0;

		// This expects a unit vector: (0, 1) gives 0, and a negative x gives the negative of the
		// acos result.
		angle = Math.acos(vec.y);
		if (vec.x < 0)
		{
			angle = -angle;
		}

		return angle;
	}

	protected Vector3d getBikeUp(Vector3d result)
	{
		bike.getFrontWheel().getCenterOfMass(rearToFrontWheel);
		// result first holds the rear wheel center, then is overwritten by the cross product.
		// UNIT_Z × (dx, dy, 0) = (-dy, dx, 0), so a level rear-to-front direction (1, 0) gives up
		// (0, 1).
		bike.getRearWheel().getCenterOfMass(result);
		rearToFrontWheel.subtractLocal(result);
		rearToFrontWheel.normalizeLocal();
		Vector3d.UNIT_Z.cross(rearToFrontWheel, result);
		return result;
	}

	private double angle = 0;
	private double bikeAngle = 0;

	@Override
	public void onDetach()
	{
		frame.removeForce(rearForce);
		frame.removeForce(frontForce);

		super.onDetach();
	}

	@Override
	public void setPaused(boolean paused)
	{
		super.setPaused(paused);
		if (paused)
		{
			// Pausing zeroes both forces and resets the target angle to 0.
			rearForce.setMagnitude(0.0);
			frontForce.setMagnitude(0.0);
			angle = 0;
		}
	}

	public double getMaxTilt()
	{
		return maxTilt;
	}

	public void setMaxTilt(double maxTilt)
	{
		this.maxTilt = maxTilt;
	}

	public double getMinTilt()
	{
		return minTilt;
	}

	public void setMinTilt(double minTilt)
	{
		this.minTilt = minTilt;
	}

	public double getAngle()
	{
		return angle;
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
	}

	public double getBikeAngle()
	{
		return bikeAngle;
	}

	public boolean isEasy()
	{
		return easy;
	}

	public void setEasy(boolean easy)
	{
		this.easy = easy;
	}

	private boolean easy = false;

}
