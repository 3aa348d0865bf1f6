package com.ralriren.msm.physics.objects;

import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.Spring;

/**
 * A soft damped spring between frame and wheel with a hard stop at the end of its travel. Pushed
 * further than BREAK_DEPTH past the stop it breaks: it goes soft and stays so until the bike is
 * placed again.
 */
public class Suspension extends Spring
{
	private static final double STOP_STIFFNESS = 200000;
	private static final double BREAK_DEPTH = 0.08;
	private static final double BROKEN_FACTOR = 0.25;

	private final double travel;
	private final double normalStiffness;
	boolean broken;

	public Suspension(Particle frame, Particle wheel, double stiffness, double damping, double travel)
	{
		super(frame, wheel, stiffness, damping);
		this.travel = travel;
		normalStiffness = stiffness;
	}

	void setBroken(boolean broken)
	{
		this.broken = broken;
		stiffness = broken ? normalStiffness * BROKEN_FACTOR : normalStiffness;
	}

	@Override
	protected double forceFor(double length)
	{
		double f = super.forceFor(length);
		double beyondStop = restLength - travel - length;
		if(beyondStop > 0)
		{
			if(beyondStop > BREAK_DEPTH && !broken)
			{
				setBroken(true);
			}
			f -= STOP_STIFFNESS * beyondStop;
		}
		return f;
	}
}
