package com.ralriren.replay.nioreplay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.jme.util.geom.BufferUtils;
import com.ralriren.msm.physics.objects.Bike;

import java.io.IOException;
import java.nio.FloatBuffer;

/**
 * A recorded run of a bike, kept in a float buffer: at every step, stepTime seconds apart, the x
 * and y of each of the bike's particles and the angles of its rear and front wheel. Replaying
 * puts the bike where it was at the replay time (between two steps by linear interpolation),
 * with the particle velocities of that stretch. Replaying begins at the start time and calls the
 * done listener once the last step has been applied.
 */
public class NioReplay implements Savable
{
	private static final int PARTICLES = 6;
	private static final int VALUES = PARTICLES * 2 + 2;

	private float stepTime;
	private int steps;
	private FloatBuffer data = BufferUtils.createFloatBuffer(0);

	private double startAtTime;
	private double time;
	private boolean replaying;
	private Runnable replayDoneListener;
	private final double[] state = new double[Bike.STATE_SIZE];

	public NioReplay()
	{
	}

	public NioReplay(float stepTime)
	{
		this.stepTime = stepTime;
	}

	/** Appends the bike's current state as the next step. */
	public void record(Bike bike)
	{
		if (data.capacity() < (steps + 1) * VALUES)
		{
			FloatBuffer bigger = BufferUtils.createFloatBuffer(Math.max(64, steps * 2) * VALUES);
			bigger.put(recorded());
			data = bigger;
		}
		bike.getState(state);
		int at = steps * VALUES;
		for (int p = 0; p < PARTICLES; p++)
		{
			data.put(at++, (float) state[p * 4]);
			data.put(at++, (float) state[p * 4 + 1]);
		}
		data.put(at++, (float) state[PARTICLES * 4]);
		data.put(at, (float) state[PARTICLES * 4 + 1]);
		steps++;
	}

	/** Forgets every recorded step. */
	public void clear()
	{
		steps = 0;
	}

	public int getNumberOfSteps()
	{
		return steps;
	}

	/** Time from the first to the last step. */
	public double getDuration()
	{
		return Math.max(0, steps - 1) * stepTime;
	}

	public void setStartAtTime(double startAtTime)
	{
		this.startAtTime = startAtTime;
	}

	public void setReplayDoneListener(Runnable replayDoneListener)
	{
		this.replayDoneListener = replayDoneListener;
	}

	/** Starts (or restarts) replaying from the start time. */
	public void startReplaying()
	{
		time = startAtTime;
		replaying = true;
	}

	public boolean isReplaying()
	{
		return replaying;
	}

	/**
	 * Puts the bike in its state of the current replay time, then moves that time on by tpf. Once
	 * the last step has been applied, replaying stops and the done listener is called.
	 */
	public void replay(float tpf, Bike bike)
	{
		if (!replaying || steps == 0)
		{
			return;
		}
		apply(time, bike);
		if (time >= getDuration())
		{
			replaying = false;
			if (replayDoneListener != null)
			{
				replayDoneListener.run();
			}
			return;
		}
		time += tpf;
	}

	/** Puts the bike in its state at the given time of the run (clamped to the run). */
	public void apply(double atTime, Bike bike)
	{
		double f = Math.max(0, Math.min(atTime, getDuration())) / stepTime;
		int i = Math.min((int) f, Math.max(0, steps - 2));
		int j = Math.min(i + 1, steps - 1);
		f = Math.min(f - i, 1);
		bike.getState(state);
		for (int k = 0; k < VALUES; k++)
		{
			double a = data.get(i * VALUES + k), b = data.get(j * VALUES + k);
			// particle k / 2 has x, y at 4 * (k / 2) and velocity x, y two places further
			int at = k < PARTICLES * 2 ? (k / 2) * 4 + k % 2 : PARTICLES * 4 + k - PARTICLES * 2;
			state[at] = a + (b - a) * f;
			if (k < PARTICLES * 2)
			{
				state[at + 2] = j == i ? 0 : (b - a) / stepTime;
			}
		}
		bike.setState(state);
	}

	/**
	 * A copy of this run that ends with the first step in which one of the bike's particles has
	 * reached x (the whole run if none does).
	 */
	public NioReplay until(double x)
	{
		int end = 0;
		boolean reached = false;
		while (end < steps && !reached)
		{
			for (int k = 0; k < PARTICLES * 2; k += 2)
			{
				reached |= data.get(end * VALUES + k) >= x;
			}
			end++;
		}
		NioReplay copy = new NioReplay(stepTime);
		copy.steps = end;
		copy.data = BufferUtils.createFloatBuffer(end * VALUES);
		copy.data.put(recorded().limit(end * VALUES));
		copy.startAtTime = startAtTime;
		return copy;
	}

	/** The recorded part of the buffer, from its start. */
	private FloatBuffer recorded()
	{
		FloatBuffer d = data.duplicate();
		d.clear().limit(steps * VALUES);
		return d;
	}

	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule out = ex.getCapsule(this);
		out.write(stepTime, "stepTime", 0);
		out.write(steps, "steps", 0);
		out.write(recorded(), "data", null);
	}

	public void read(JMEImporter im) throws IOException
	{
		InputCapsule in = im.getCapsule(this);
		stepTime = in.readFloat("stepTime", 0);
		steps = in.readInt("steps", 0);
		data = in.readFloatBuffer("data", BufferUtils.createFloatBuffer(0));
	}

	public Class<?> getClassTag()
	{
		return NioReplay.class;
	}
}
