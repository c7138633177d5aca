/*
 * Opens the native macOS Cocoa open or save panel and turns the chosen path into an
 * AbstractFileAdapter. It returns null when the user cancels, when nothing is chosen or when any
 * exception occurs.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSSavePanel;
import com.apple.cocoa.foundation.NSArray;

import java.lang.reflect.Method;

/**
 * Low-level representation of the Mac's native browse window.
 * Multithread safe
 */
public class MacBrowseWindow
	{
	public MacBrowseWindow()
		{
		// Paired with the call in finalize so that ObjectAllocationMonitor can track live
		// instances of this class.
		ObjectAllocationMonitor.objectAllocated( this.getClass() );
		}

	public void finalize()
		{
		ObjectAllocationMonitor.objectDeallocated( this.getClass() );
		}

	/**
	 * Being synchronized, one instance runs at most one panel at a time. showOpen picks the open
	 * panel over the save panel, and showFiles chooses between files and directories in the open
	 * panel only.
	 */
	public synchronized AbstractFileAdapter doBrowseMac( String defaultAdapter,
		boolean showOpen, boolean showFiles )
		{
		try
			{
			// Gets a reference to the panel object
			if ( showOpen )
				{
				Class NSOpenPanelClass = Class.forName( "com.apple.cocoa.application.NSOpenPanel" );
				Method openPanelMethod = NSOpenPanelClass.getMethod( "openPanel" );
				NSOpenPanel macBrowser = (NSOpenPanel)openPanelMethod.invoke( null, null );
				macBrowser.setAllowsMultipleSelection( false );
				macBrowser.setCanChooseDirectories( !showFiles );
				macBrowser.setCanChooseFiles( showFiles );


				// defaultAdapter is passed as both the starting directory and the starting file
				// name.
				int returnValue = macBrowser.runModalInDirectory( defaultAdapter, defaultAdapter, (NSArray)null );

				// If the user hits ok, we pull out the proper information
				if ( returnValue == NSSavePanel.OKButton )
					{
					NSArray filenames = macBrowser.filenames();
					// Multiple selection is off, so only the first entry is used.
					if ( filenames.count() > 0 )
						{
						String selectedFilename = (String)filenames.objectAtIndex( 0 );
						if ( selectedFilename != null )
							return AbstractFileAdapterManager.getFileAdapter( selectedFilename );
						}
					}
				return null;
				}
			else
				{
				Class NSSavePanelClass = Class.forName( "com.apple.cocoa.application.NSSavePanel" );
				Method savePanelMethod = NSSavePanelClass.getMethod( "savePanel" );
				NSSavePanel macBrowser = (NSSavePanel)savePanelMethod.invoke( null, null );
				macBrowser.setCanCreateDirectories( true );
				int returnValue = macBrowser.runModalInDirectory( defaultAdapter, defaultAdapter );

				if ( returnValue != NSSavePanel.OKButton ) return null;
				String selectedFilename = macBrowser.filename();
				if ( selectedFilename == null ) return null;
				return AbstractFileAdapterManager.getFileAdapter( selectedFilename );
				}
			}
		catch( Exception ex )
			{
			// Errors are shown to the user, and the method then falls through to return null.
			ErrorDialog.showException( "FileAdapterSelector:doBrowseMac", ex );
			}
		return null;
		}
	}
