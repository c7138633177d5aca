package com.Norlarel.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoundedRangeModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Setters only mark the model as changed. The Swing timer notifies listeners at most once per
 * tick, so many changes between ticks become one ChangeEvent, delivered on the event dispatch
 * thread.
 */
public class ProgressModel implements BoundedRangeModel, ActionListener
{
	
	// Should we debug the status changes?
	private static boolean debugStatusChanges = false;

	// The value indicating if the progress is indeterminate
	protected boolean progressIndeterminate = false;
	
	// The text of the progress status
	protected String statusText = "";
	
	// The value indicating if the progress has been cancelled
	protected boolean cancelled = false;
	
	// The value indicating if the progress can be cancelled
	protected boolean cancelable = false;
	
	// The list that will be used to notify the app of changes to the progress
	private ArrayList listeners = new ArrayList ();
	
	// The current value of the progress.
	private int value = 0;
	
	// The minimum value of the progress.
	private int min = 0;
	
	// The maximum value of the progress.
	private int max = 0;
	
	// The extent of the progress.
	private int extent = 0;
	
	// The value indicating if the value is adjusting.
	private boolean adjusting = false;
	
	// The event to fire when the progress changes
	private ChangeEvent event = new ChangeEvent (this);
	
	// The value indicating if the progress has been changed
	private boolean changed = true; 
	
	// The object to use for the timer.
	private Timer t;
	
	/**
	 * ProgressModel constructor.
	 * 
	 * @param refreshSpeed The speed to refresh the progress at.
	 */
	public ProgressModel (int refreshSpeed)
	{
		
		// Start the timer
		t = new Timer (refreshSpeed, this);
		// The delay is in milliseconds. The timer keeps calling this model until unload stops it.
		t.start ();
        ObjectAllocationMonitor.objectAllocated(getClass());
	}
    

   public void finalize() {
       ObjectAllocationMonitor.objectDeallocated(getClass());
   }

   
   /**
    * After this, no more notifications are sent. A second call does nothing more, because t is
    * already null.
    */
   public void unload() {
       
      if (t != null) {
       if (t.isRunning()) {
         t.stop();
       }
       t = null;
      }
      clearChangeListeners();
       
   }
   
	// --------------------------------------
	// ---------- Listener methods ----------
	// --------------------------------------
	
	/**
	 * Adds a change listener.
	 * 
	 * @param x The listener to add.
	 */
	public synchronized void addChangeListener (ChangeListener x)
	{
		
		// Add the listener
		listeners.add (x);

	}
	
	/**
	 * Removes a change listener.
	 * 
	 * @param x The listener to remove.
	 */
	public synchronized void removeChangeListener (ChangeListener x)
	{
		
		// Get the index
		int listenerIndex = listeners.indexOf (x);
		
		// If the index is valid..
		if (listenerIndex != -1)
		{
		
			// Remove the listener
			listeners.remove (listenerIndex);
			
		}

	}
	
	/**
	 * Clears all of the listeners.
	 */
	public synchronized void clearChangeListeners ()
	{
		
		// Clear the listeners
		listeners.clear ();
		
	}

	// ---------------------------------------
	// ---------- Property methods -----------
	// ---------------------------------------
	
	/**
	 * Returns a value indicating if the progress is indeterminate.
	 * 
	 * @return Whether or not the progress is indeterminate.
	 */
	public synchronized boolean isProgressIndeterminate ()
	{
		
		return progressIndeterminate;
		
	}
	
	/**
	 * Sets a value indicating if the progress is indeterminate.
	 * 
	 * @param progressIndeterminate The progress indeterminate value.
	 */
	public synchronized void setProgressIndeterminate (boolean progressIndeterminate)
	{
		
		// If the value has changed..
		if (this.progressIndeterminate != progressIndeterminate)
		{
		
			// Save the value
			this.progressIndeterminate = progressIndeterminate;
			
			// Indicate that the progress has changed
			changed = true;
			
		}

	}
	
	/**
	 * Returns the progress status text.
	 * 
	 * @return The progress status text.
	 */
	public String getStatusText ()
	{
		
		return statusText;
		
	}
	
	/**
	 * Sets the progress status text.
	 * 
	 * @param statusText The progress status text.
	 */
	public synchronized void setStatusText (String statusText)
	{
		
		// If the status text has changed...
		if (this.statusText == null ? statusText != null : !this.statusText.equals (statusText))
		{
		
			// Save the status text
			this.statusText = statusText;
			
			// If we should debug status changes
			if (debugStatusChanges)
                zsLogger.write(statusText);
			
			// Indicate that the progress has changed
			changed = true;
			
		}

	}

	// ------------------------------------------
	// ---------- BoundedRangeModel methods -----
	// ------------------------------------------
	
	/**
	 * Returns the current value of the progress.
	 * 
	 * @return The current value of the progress.
	 */
	public int getValue ()
	{
		
		// The value is not checked against the minimum, maximum or extent, here or in
		// incrementValue.
		return value;
		
	}

	/**
	 * Increments the value of the progress
	 */
	public synchronized void incrementValue ()
	{
		
		// Increment the value
		value++;
		
		// Indicate that the progress has changed
		changed = true;

	}

	/**
	 * Sets the current value of the progress.
	 * 
	 * @param value The current value of the progress.
	 */
	public synchronized void setValue (int value)
	{
		
		// If the value has changed...
		if (this.value != value)
		{
		
			// Save the value
			this.value = value;
			
			// Indicate that the progress has changed
			changed = true;
			
		}

	}
	
	/**
	 * Returns the current extent of the progress.
	 * 
	 * @return The current extent of the progress.
	 */
	public synchronized int getExtent ()
	{
		
		return extent;
		
	}

	/**
	 * Sets the current extent of the progress.
	 * 
	 * @param extent The current extent of the progress.
	 */
	public synchronized void setExtent (int extent)
	{
		
		// If the extent has changed...
		if (this.extent != extent)
		{
		
			// Save the extent
			this.extent = extent;
			
			// Indicate that the progress has changed
			changed = true;
			
		}

	}

	/**
	 * Returns the current minimum of the progress.
	 * 
	 * @return The current minimum of the progress.
	 */
	public int getMinimum ()
	{
		
		return min;
		
	}

	/**
	 * Sets the current minimum of the progress.
	 * 
	 * @param min The current minimum of the progress.
	 */
	public synchronized void setMinimum (int min)
	{
		
		// If the min has changed...
		if (this.min != min)
		{
		
			// Save the min
			this.min = min;
			
			// Indicate that the progress has changed
			changed = true;
			
		}

	}

	/**
	 * Returns the current maximum of the progress.
	 * 
	 * @return The current maximum of the progress.
	 */
	public int getMaximum ()
	{
		
		return this.max;
		
	}

	/**
	 * Sets the current maximum of the progress.
	 * 
	 * @param max The current maximum of the progress.
	 */
	public synchronized void setMaximum (int max)
	{
		
		// If the max has changed...
		if (this.max != max)
		{
		
			// Save the max
			this.max = max;
			
			// Indicate that the progress has changed
			changed = true;
			
		}

	}
		
	/**
	 * Returns a value indicating if the value is adjusting.
	 * 
	 * @return A value indicating if the value is adjusting.
	 */
	public synchronized boolean getValueIsAdjusting ()
	{
		
		return adjusting;
		
	}

	/**
	 * Sets a value indicating if the value is adjusting.
	 * 
	 * @param adjusting A value indicating if the value is adjusting.
	 */
	public synchronized void setValueIsAdjusting (boolean adjusting)
	{
		
		// If the value has changed...
		if (this.adjusting != adjusting)
		{
		
			// Save the adjusting value
			this.adjusting = adjusting;
			
			// Indicate that the progress has changed
			changed = true;
			
		}

	}

	/**
	 * Sets the range properties.
	 * 
	 * @param value The value.
	 * @param extent The extent of the progress.
	 * @param min The minimum value of the progress.
	 * @param max The maximum value of the progress.
	 * @param adjusting The adjusting value.
	 */
	public synchronized void setRangeProperties (int value, int extent, int min, 
													int max, boolean adjusting)
	{
		
		// Set the values
		this.value = value;
		// Unlike the single setters, this marks the model changed even when every value is the
		// same. No ordering between min, value and max is enforced.
		this.extent = extent;
		this.min = min;
		this.max = max;
		this.adjusting = adjusting;
		
		// Indicate that the progress has changed
		changed = true;

	}
	
	/**
	 * Returns a value indicating if the progress has been cancelled
	 * 
	 * @return Whether or not the progress as been cancelled.
	 */
	public synchronized boolean isCancelled ()
	{
		
		// Setting cancelled never marks the model changed, so listeners are not notified of it. It
		// is seen only by polling this method.
		return cancelled;
		
	}
	
	/**
	 * Sets a value indicating if the progress has been cancelled.
	 * 
	 * @param cancelled The value indicating if the progress has been cancelled.
	 */
	public synchronized void setCancelled (boolean cancelled)
	{
		
		// If the cancelled value has changed...
		if (this.cancelled != cancelled)
		{
		
			// Save the value of the cancelled value
			this.cancelled = cancelled;
			
		}

	}
	
	/**
	 * Returns a value indicating if the progress can be cancelled.
	 * 
	 * @return A value indicating if the progress can be cancelled.
	 */
	public synchronized boolean isCancelable ()
	{
		
		return cancelable;
		
	}
	
	/**
	 * Sets a value indicating if the progress can be cancelled.
	 * 
	 * @param cancelable The value indicating if the progress can be cancelled.
	 */
	public synchronized void setCancelable (boolean cancelable)
	{
		
		// If the cancelable value has changed...
		if (this.cancelable != cancelable)
		{
		
			// Save the value of the cancelable value
			this.cancelable = cancelable;
			
			// Indicate that the progress has changed
			changed = true;
			
		}

	}
			
	// --------------------------------------------
	// ---------- ActionListener methods ----------
	// --------------------------------------------
	
	/**
	 * Performs an action. Checks to see if the progress changed, if it did, it notifies all
	 * of the listeners.
	 * 
	 * @param ae The ActionEvent of the change.
	 */
	public synchronized void actionPerformed (ActionEvent ae)
	{
		
		// If the progress has changed...
		if (changed)
		{
		
			// Reset the changed flag
			this.changed = false;
			
			// For each of the listeners
			Object[] listenersCopy = listeners.toArray ();
			int listenersSize = listenersCopy.length;
			// Listeners run while this model's lock is held. Calls back into the synchronized
			// setters from the same thread re-enter, but setters on other threads wait until every
			// listener returns. The same event object is reused on every tick.
			for (int i = 0; i < listenersSize; i++)
			{
				
				// Notify the listener
				((ChangeListener) listenersCopy[i]).stateChanged (event);
				
			}
			
		}

	}

}
