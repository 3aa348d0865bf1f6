/*
 * Runs Runnables after a delay measured in the tpf values passed to update, so time only advances
 * while the owner calls update and the schedule is not paused. update adds tpf to each task, moves
 * the due ones out of the pending list, then runs them.
 */
package com.ralriren.utils;

import com.ralriren.Updatable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A scheduling that makes it able to call Runnable
 * instances a specified amount of time from now.
 */
public class Scheduling implements Updatable
{
	/**
	 * Constructor
	 */
	public Scheduling()
	{
		tasks = new LinkedList<Task>();
	}
	
	/**
	 * Adds a new task to the scheduling
	 * @param callAtTime
	 * @param timeFromNow
	 */
	public void add(Runnable callAtTime, float timeFromNow)
	{
		if (callAtTime == null)
			return;
		
		tasks.add(new Task(callAtTime, timeFromNow));
	}

	/**
	 * Clears the current schedule
	 */
	public void clearSchedule()
	{
		tasks.clear();		
	}

	/**
	 * Pause the current tasks
	*/
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	/**
	 * @see com.ralriren.Updatable#update(float)
	 */
	public void update(float tpf)
	{		
		if(paused)
			return;

		if(tasks.isEmpty())
			return;

		Iterator<Task> iter = tasks.iterator();
		while(iter.hasNext())
		{
			Task task = iter.next();			
			task.elapsedTime+=tpf;
			// A delay of zero or less fires on the next unpaused update. For example, 0.5 with tpf
			// 0.3 fires on the second call, at 0.6.
			if(task.elapsedTime>=task.timeFromNow)
			{
				iter.remove();
				tasksToExecute.add(task);
			}
		}
		
		// Running after the iteration lets a task call add without disturbing the iterator. New
		// tasks start at zero elapsed and are first checked on the next update.
		for(int i = 0; i < tasksToExecute.size(); i++)
		{
			tasksToExecute.get(i).call();
		}
		
		tasksToExecute.clear();
	}
	
	private class Task
	{
		public Task(Runnable callAtTime, float timeFromNow)
		{
			super();
			this.callAtTime = callAtTime;
			this.timeFromNow = timeFromNow;
			this.elapsedTime = 0;
		}
		
		public void call()
		{
			callAtTime.run();
		}

		public Runnable callAtTime;
		public float timeFromNow;
		public float elapsedTime;
	}


	public boolean isPaused() {
		return paused;
	}
	
	/** True if tasks are not time counting */
	private boolean paused = false;
	private List<Task> tasks;
	ArrayList<Task> tasksToExecute=new ArrayList<Task>();


}
