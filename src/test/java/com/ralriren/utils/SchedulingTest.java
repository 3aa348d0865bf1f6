/*
 * Tests Scheduling's delayed tasks: each added task runs once, after its delay has built up across
 * update calls. Paused updates add no time, and a task added while tasks are running waits for a
 * later update.
 */
package com.ralriren.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class SchedulingTest
{
	private int calls;

	private final Runnable count = new Runnable()
	{
		public void run()
		{
			calls++;
		}
	};

	@Test
	public void taskFiresOnceAfterItsDelay()
	{
		Scheduling scheduling = new Scheduling();
		scheduling.add(count, 0.5f);
		scheduling.update(0.3f);
		assertEquals(0, calls);
		// 0.3 plus 0.3 gives 0.6, which passes 0.5, so the task runs once; the later update does
		// not run it again.
		scheduling.update(0.3f);
		assertEquals(1, calls);
		scheduling.update(1f);
		assertEquals(1, calls);
	}

	@Test
	public void pausedTimeDoesNotCount()
	{
		Scheduling scheduling = new Scheduling();
		scheduling.add(count, 0.5f);
		scheduling.setPaused(true);
		// This second is spent paused, so the clock for the 0.5 delay starts at the next update.
		scheduling.update(1f);
		scheduling.setPaused(false);
		scheduling.update(0.3f);
		assertEquals(0, calls);
		scheduling.update(0.3f);
		assertEquals(1, calls);
	}

	@Test
	public void taskAddedFromATaskRunsOnALaterUpdate()
	{
		final Scheduling scheduling = new Scheduling();
		scheduling.add(new Runnable()
		{
			public void run()
			{
				scheduling.add(count, 0f);
			}
		}, 0f);
		// The inner task is added with zero delay during this update but runs only on the next
		// one.
		scheduling.update(0.1f);
		assertEquals(0, calls);
		scheduling.update(0.1f);
		assertEquals(1, calls);
	}
}
