package com.ralriren.utils.controllers;

import com.jme.math.Vector3f;
import com.jme.scene.Spatial;

/**
 * Moves a spatial's local translation toward a target with the same damped, spring-like motion
 * SpatialScaleController uses for scale. Idle, it leaves the translation alone.
 */
public class SpatialTranslationController extends AbstractSpatialController {
	private Vector3f position = new Vector3f();
	private Vector3f target = new Vector3f();
	private Vector3f speed = new Vector3f();
	private Vector3f deltaSpeed = new Vector3f();
	private Vector3f averageSpeedNeeded = new Vector3f();
	private float invTime;
	private float minimumTime;
	private float curTime;
	private boolean moving = false;
	private float damping = .08f;

	public SpatialTranslationController(Spatial spatial) {
		super(spatial);
	}

	@Override
	public void update(float tpf) {
		if (!moving) {
			return;
		}
		// The same 0.04 s cap as the scale controller.
		if (tpf > 0.04f) {
			tpf = 0.04f;
		}
		curTime += tpf;
		position.set(getSpatial().getLocalTranslation());
		
		// deltaSpeed = (averageSpeedNeeded * 2 - speed) * tpf - speed * damping
		averageSpeedNeeded.set(target).subtractLocal(position).multLocal(invTime);
		deltaSpeed.set(averageSpeedNeeded).multLocal(2f).subtractLocal(speed).multLocal(tpf);
		deltaSpeed.subtractLocal(speed.x * damping, speed.y * damping, speed.z * damping);
		speed.addLocal(deltaSpeed);
		position.addLocal(speed);
		getSpatial().getLocalTranslation().set(position);
		
		// Settled within a tenth of a unit, and not before the minimum time.
		if (curTime >= minimumTime && speed.lengthSquared() < 0.01f && position.distanceSquared(target) < 0.01f) {
			moving = false;
			speed.zero();
			getSpatial().getLocalTranslation().set(target);
			done();
		}
	}

	/**
	 * Starts moving from the spatial's current translation; time plays the part it has in
	 * SpatialScaleController.scaleTo, and the move is not reported done before minimumTime.
	 */
	public void translateTo(Vector3f target, float time, float minimumTime) {
		this.target.set(target);
		this.invTime = 1 / time;
		this.minimumTime = minimumTime;
		curTime = 0;
		moving = true;
	}

	/** Stops any move and puts the spatial at the position. */
	public void setPosition(Vector3f position) {
		setPosition(position.x, position.y, position.z);
	}

	public void setPosition(float x, float y, float z) {
		moving = false;
		speed.zero();
		getSpatial().getLocalTranslation().set(x, y, z);
	}

	@Override
	public void restart() {
		curTime = 0;
		speed.zero();
	}

	public void setDamping(float damping) {
		this.damping = damping;
	}
}
