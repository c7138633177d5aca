package com.Norlarel.CommonDialogs;

import com.Norlarel.Util.ObjectAllocationMonitor;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An observable class that takes samples of the memory state of the heap for
 * inspection. Singleton.
 */

public class MemoryMonitor extends Observable
	{
	// Specifies how long between samples in millis
	protected static int samplePeriod = 1000;
	// Specifies the maximum number of samples kept
	protected static int maxSamples = 10 * 60;
	// Stores the samples that have been taken
	protected ArrayList samples;
	// Handles the timing for taking samples
	protected Timer sampleTimer;
	
	/**
	 * Created eagerly, so sampling starts when the class is initialized.
	 */
	private static MemoryMonitor instance = new MemoryMonitor();
	
	// Enforces singleton.
	private MemoryMonitor()
		{
		ObjectAllocationMonitor.objectAllocated(this.getClass());
		// With 600 samples at 1000 ms each, about ten minutes of history is kept.
		samples = new ArrayList( maxSamples );
		sampleTimer = new Timer( true ); // Makes it a daemon thread to allow
		                                 // the program to close down even if
		                                 // this timer's thread is still running

		// Configures a task which will take samples of memory
		TimerTask sampleTask = new TimerTask()
			{
			public void run()
				{
				// Gets a sample and inserts it into the list of samples
				MemorySample sample = new MemorySample();
				// Runs on the timer thread, so observers are also notified on that thread.
				synchronized ( samples )
					{
					samples.add( sample );
					// Shifts old samples out of the collection
					if ( samples.size() > maxSamples )
						samples.remove( 0 );
					}
				// Notifies observers that a new sample has become available
				setChanged();
				notifyObservers();
				}
			};

		// Starts the sample timer
		sampleTimer.scheduleAtFixedRate( sampleTask, 0, samplePeriod );
		}

	public static MemoryMonitor getInstance()
		{ return instance; }

	public void finalize() throws Throwable
		{
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(this.getClass());
		}

	// Unloads the MemoryMonitor by cancelling the timer
	public void unload()
		{
		// After unload, getInstance returns null and no new instance is created.
		sampleTimer.cancel();
		sampleTimer = null;
		synchronized ( samples )
			{
			samples.clear();
			}
		instance = null;
		}

	public static void unloadStatic()
		{
		// Guards against unloading when the instance was already cleared.
		if (instance != null)
			{
			instance.unload();
			instance = null;
			}
		}
	}
