package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;
import java.util.List;

/**
 * Particles that make up one body, with the forces attached to it.
 */
public class ParticleGroup
{
	protected final List<Particle> particles = new ArrayList<Particle>();
	private final List<Force> forces = new ArrayList<Force>();

	public void addForce(Force force)
	{
		forces.add(force);
	}

	public void removeForce(Force force)
	{
		forces.remove(force);
	}

	public void applyForces()
	{
		for(Force f : forces)
		{
			f.apply();
		}
	}

	/** Stores the mass-weighted mean position of the particles in store and returns it. */
	public Vector3d getCenterOfMass(Vector3d store)
	{
		store.set(0, 0, 0);
		double mass = 0;
		for(Particle p : particles)
		{
			store.scaleAddLocal(p.getMass(), p.getPosition());
			mass += p.getMass();
		}
		return store.multLocal(1 / mass);
	}

	/** The mass-weighted mean velocity of the particles (a new vector). */
	public Vector3d getVelocity()
	{
		Vector3d v = new Vector3d();
		double mass = 0;
		for(Particle p : particles)
		{
			v.scaleAddLocal(p.getMass(), p.getVelocity());
			mass += p.getMass();
		}
		return v.multLocal(1 / mass);
	}
}
