/*
 * Animates a spatial's local scale through a queue of scaling entries. The jME repeat type decides
 * what happens at the end: clamp stops, wrap restarts at the first entry, and cycle plays the
 * entries back in reverse. Each update moves a damped velocity toward the current entry's final
 * scale, or toward its begin scale when reversing, and writes the result to the spatial. After
 * minimumTimeBeforeNextTarget it switches entries. When none is left, the last entry eases on as
 * remainingScaling until the motion settles, and then done() notifies the listeners.
 */
package com.ralriren.utils.controllers;

import com.jme.math.Vector3f;
import com.jme.scene.Spatial;

import java.util.ArrayList;

public class SpatialScaleController extends AbstractSpatialController {
	private ArrayList<ScalingInfo> scalingQueue;
	
	private ScalingInfo currentScaling = null;
	private ScalingInfo remainingScaling = null;
	
	private int currentScalingIndex = -1;
	private float curTime = 0;
	
	private boolean inReverse = false;
	
	private Vector3f scale = new Vector3f();

	public SpatialScaleController(Spatial spatial) {
		super(spatial);
		scalingQueue = new ArrayList<ScalingInfo>();
		
		// Needs a non-null spatial, because its current local scale seeds the animated scale.
		scale.set(spatial.getLocalScale());
	}

	@Override
	public void update(float tpf) {
		// Caps the frame time at 0.04 s, so one long frame advances the spring by no more than a
		// normal step.
		if (tpf > 0.04f) {
			tpf = 0.04f;
		}
		
		if (currentScaling == null) {
			currentScaling = getNextScaling();
		}
		
		
		if (currentScaling != null) {
			
			boolean needNextScaling = false;
			curTime += tpf;
			
			// Once the entry's minimum time has passed, this frame takes no scaling step, and the
			// switch happens after applyScale.
			if (curTime > currentScaling.minimumTimeBeforeNextTarget) {
				needNextScaling = true;
				
			} else {
				if (!inReverse) {
					doScaling(currentScaling.finalScale, currentScaling.invTime, tpf);
					
				} else {
					doScaling(currentScaling.beginScale, currentScaling.invTime, tpf);
				}
			}
			
			applyScale();
			
			if (needNextScaling) {
				// Keep the finished entry, so that if no next entry comes, later frames take the
				// remainingScaling branch and keep easing toward its target.
				remainingScaling = currentScaling;
				currentScaling = getNextScaling();
				
				if (currentScaling == null) {
					if (remainingScaling == null) {
						done();
					}
				}
			}
			
		} else if (remainingScaling != null) {
			boolean finishedScaling = false;
			if (!inReverse) {
				finishedScaling = doScaling(remainingScaling.finalScale, remainingScaling.invTime, tpf);
				
			} else {
				finishedScaling = doScaling(remainingScaling.beginScale, remainingScaling.invTime, tpf);
			}
			
			applyScale();
			
			// Counts as finished only when both the speed and its latest change are below 1e-9 in
			// squared length.
			if (finishedScaling) {
				done();
				remainingScaling = null;
			}
		}
	}

	private Vector3f speed = new Vector3f();
	private Vector3f deltaSpeed = new Vector3f();
	private float damping = .08f;
	
	/**
	 * speed is a per-frame increment added straight to scale. For example, with scale 1, target 2,
	 * time 0.5 (invTime 2), speed 0, tpf 0.02 and damping 0.08: the average speed is 2, so
	 * deltaSpeed = (4 - 0) * 0.02 - 0 = 0.08, and the scale becomes 1.08.
	 */
	private boolean doScaling(Vector3f v, float invTime, float tpf) {
		recalcAverageSpeed(v, invTime);
		
		// deltaSpeed = (averageSpeedNeeded * 2 - speed) * tpf
		deltaSpeed.set(averageSpeedNeeded).multLocal(2f).subtractLocal(speed);
		deltaSpeed.multLocal(tpf);
		
		// damp deltaSpeed in proportion to the current speed
		averageSpeedNeeded.set(speed);
		deltaSpeed.subtractLocal(averageSpeedNeeded.multLocal(damping));
		
		speed.addLocal(deltaSpeed);
		scale.addLocal(speed);
		
		return speed.lengthSquared() < 1e-9f && deltaSpeed.lengthSquared() < 1e-9f;
	}
	
	private Vector3f averageSpeedNeeded = new Vector3f();
	
	private void recalcAverageSpeed(Vector3f finalScale, float invTime) {
		averageSpeedNeeded.set(finalScale).subtractLocal(scale);
		averageSpeedNeeded.multLocal(invTime);
	}
	
	public void setScale(Vector3f v) {
		this.scale.set(v);
		applyScale();
	}
	
	public void setScale(float x, float y, float z) {
		this.scale.set(x, y, z);
		applyScale();
	}
	
	public void scaleTo(Vector3f finalScale, float time, float minimumTimeBeforeNextTarget) {
		scale(null, finalScale, time, minimumTimeBeforeNextTarget);
	}
	
	public void scale(Vector3f beginScale, Vector3f finalScale, float time, float minimumTimeBeforeNextTarget) {
		clearScalingQueue();
		addScalingToQueue(beginScale, finalScale, time, minimumTimeBeforeNextTarget);
	}

	public void addScalingToQueue(Vector3f finalScale, float time, float minimumTimeBeforeNextTarget) {
		addScalingToQueue(null, finalScale, time, minimumTimeBeforeNextTarget);
	}
	
	public void addScalingToQueue(Vector3f beginScale, Vector3f finalScale, float time, float minimumTimeBeforeNextTarget) {
		ScalingInfo scaling = new ScalingInfo();
		if (beginScale != null) {
			scaling.beginScale = new Vector3f(beginScale);
		}
		
		if (finalScale != null) {
			scaling.finalScale = new Vector3f(finalScale);
		}
		
		scaling.time = time;
		// A time of 0 makes invTime infinite under float division.
		scaling.invTime = 1 / time;
		scaling.minimumTimeBeforeNextTarget = minimumTimeBeforeNextTarget;
		
		// With no explicit begin scale, the entry starts from the previous queued target, or from
		// the current scale if the queue is empty. Reverse playback heads back to this value.
		if (scaling.beginScale == null)  {
			if (scalingQueue.size() > 0) {
				scaling.beginScale = new Vector3f(scalingQueue.get(scalingQueue.size() - 1).finalScale);

			} else {
				scaling.beginScale = new Vector3f(scale);
			}
		}
		
		scalingQueue.add(scaling);
	}
	
	public void clearScalingQueue() {
		scalingQueue.clear();
		inReverse = false;
		currentScaling = null;
		currentScalingIndex = -1;
		remainingScaling = null;
		curTime = 0;
	}
	
	public boolean isScaling() {
		return currentScaling != null;
	}
	
	@Override
	public void restart() {
		currentScalingIndex = -1;
		curTime = 0;
		currentScaling = null;
		inReverse = false;
	}
	
	@Override
	public void setRepeatType(int repeatType) {
		super.setRepeatType(repeatType);
		inReverse = false;
	}
	
	private void applyScale() {
		getSpatial().getLocalScale().set(scale);
	}
	
	/**
	 * Example with three entries under cycle: the indices run 0, 1, 2, then 3 folds back to 2 in
	 * reverse, then 1, 0, and -1 folds to 0 going forward. So the end entries play twice in a row.
	 * Under clamp, null is returned after index 2.
	 */
	private ScalingInfo getNextScaling() {
		if (scalingQueue.size() <= 0) return null;
		
		if (getRepeatType() == RT_CLAMP && currentScalingIndex + 1 >= scalingQueue.size()) {
			return null;
		}
		
		// curTime restarts only when a new entry is actually chosen.
		curTime = 0f;
		
		if (currentScalingIndex == -1) {
			currentScalingIndex = 0;

		} else {
			if (!inReverse) {
				currentScalingIndex++;

			} else {
				currentScalingIndex--;
			}
			
			if (currentScalingIndex >= scalingQueue.size()) {
				if (getRepeatType() == RT_CYCLE) {
					currentScalingIndex = scalingQueue.size() - 1;
					inReverse = true;
					
				} else if (getRepeatType() == RT_WRAP) {
					currentScalingIndex = 0;
					inReverse = false;
				}
			} else if (currentScalingIndex < 0) {
				currentScalingIndex = 0;
				inReverse = false;
			}
		}
		
		return scalingQueue.get(currentScalingIndex);
	}
	
	
	
	
	private class ScalingInfo {
		Vector3f beginScale;
		Vector3f finalScale;
		float time;
		float invTime;
		float minimumTimeBeforeNextTarget;
	}

	public float getDamping() {
		return damping;
	}

	public void setDamping(float damping) {
		this.damping = damping;
	}
}
