package com.Norlarel.CommonDialogs;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.DialogCloseListener;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.HelpUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Generic frame class that builds on JFrame.
 */

public abstract class GenericFrame extends JFrame
{
	//Stores whether the dialog was cancelled (X'd out of)
	private boolean cancelled = false;

	//Stores the button style being used
	public static final int STYLE_OK_CANCEL = 0;
	/**
	 * Any value other than STYLE_OK_CANCEL gives a single "Close" button and no Cancel button.
	 */
	public static final int STYLE_CLOSE = 1;
	private int buttonStyle = STYLE_OK_CANCEL;

	//References to the buttons we install
	protected JButton okButton;
	protected JButton cancelButton;

	//Stores a listener of this dialog to be notified when it closes
	private DialogCloseListener closeListener = null;
	/**
	 * Only one close listener is kept, so adding a listener replaces the previous one. This list
	 * is passed unchanged to dialogClosed.
	 */
	private ArrayList additionalCloseParameters = null;


	/**
	 * Creates a new GenericFrame with the given title
	 */
	public GenericFrame( String title, int buttonStyle )
		{
		super( title );
		this.buttonStyle = buttonStyle;
		setIconImage( ResourceLoader.getInstance().getIcon() );
		}

	/**
	 * Adds a listener to this dialog that will be invoked when the dialog closes
	 */
	public void addDialogCloseListener( DialogCloseListener closeListener, ArrayList additionalCloseParameters )
		{
		this.closeListener = closeListener;
		this.additionalCloseParameters = additionalCloseParameters;
		}

	/**
	 * Removes a listener of this dialog's close event
	 */
	public void removeDialogCloseListener( DialogCloseListener closeListener )
		{
		// Clears whichever listener is set, whatever argument is passed. The stored close
		// parameters are left in place.
		this.closeListener = null;
		}

	// Executes the full initialization of the interface
	protected void setupInterface()
		{
		// Failures are shown in an error dialog and not rethrown. If content creation throws, the
		// frame is left without contents and is not packed or centered.
		try
			{
			JPanel contents = new JPanel();
			contents.setLayout( new GridBagLayout() );
			GridBagConstraints fillconstraints = new GridBagConstraints();
			fillconstraints.fill = GridBagConstraints.BOTH;
			fillconstraints.gridwidth = 1; // Default to 1
			fillconstraints.weightx = 1;
			fillconstraints.weighty = 1;
			// Content goes in column 0 and the button column in column 1. The 1 vs 0.1 x-weights
			// give nearly all spare width to the content.
			GUIUtil.addToGridBag( contents, getContentComponent(), 0, 0, fillconstraints );

			// Adds the buttons
			fillconstraints.weightx = 0.1;
			fillconstraints.anchor = GridBagConstraints.NORTH;
	    	GUIUtil.addToGridBag( contents, getButtonPanel(), 1, 0, fillconstraints );

	    	getContentPane().add( contents );
	    	// Pack runs before centering so the frame is centered at its final size.
	    	pack();
	    	GUIUtil.center( null, this );

			}
		catch( Exception e )
			{
			ErrorDialog.showException( "GenericFrame:setupInterface", e );
			}
		}

	/**
	 * Returns whether this dialog was cancelled
	 */
	public boolean isCancelled()
		{
		return cancelled;
		}

	/**
	 * Returns a JComponent that contains the contents of the dialog
	 * The implementation of this method should return a relatively large panel
	 * that dosn't contain the buttons.
	 */
	protected abstract JComponent getContentComponent();

	/**
	 * Returns the button panel for this dialog
	 */
	protected JPanel getButtonPanel()
		{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new GridBagLayout() );
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		int curButtonRow = 0; // Used for making it easier to arrange the buttons on a panel

		//################################################################
		//# Add ok button
		//################################################################

		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		// OK or Close
		if ( buttonStyle == STYLE_OK_CANCEL ) { okButton = new JButton( "OK" ); }
		else { okButton = new JButton( "Close" ); }
		ActionListener okAction = new ActionListener()
			{
			public void actionPerformed( ActionEvent e )
				{
				// Validates the controls before continuing
				StringBuffer errors = new StringBuffer();
				// Validation runs first. On failure the message is shown and the frame stays open.
				if ( !validateControls( errors ) )
					{ ErrorUtils.showMessage( errors.toString() ); }
				else
					{
					StringBuffer warnings = new StringBuffer();
					// A false return means warnings were written. The confirm text is the warnings
					// followed directly by "Do you wish to continue?", with nothing inserted
					// between them.
					if ( !getWarnings( warnings ) )
						{
				        int ret = JOptionPane.showConfirmDialog( GenericFrame.this, warnings.toString() +
				        	"Do you wish to continue?", "Warning", JOptionPane.YES_NO_OPTION,
				        	JOptionPane.WARNING_MESSAGE );
 				        if ( ret != JOptionPane.YES_OPTION ) return;
						}

					doOK();
					}
				}
			};

		okButton.addActionListener( okAction );
		// Each button takes the next row of column 0, so the buttons stack vertically.
		GUIUtil.addToGridBag( buttonPanel, okButton, 0, curButtonRow++, buttonConstraints );

		//################################################################
		//# Add Cancel button
		//################################################################

		if ( buttonStyle == STYLE_OK_CANCEL )
			{
			cancelButton = new JButton( "Cancel" );
			ActionListener cancelAction = new ActionListener()
				{
				public void actionPerformed( ActionEvent e )
					{ doCancel(); }
				};
			cancelButton.addActionListener( cancelAction );
			GUIUtil.addToGridBag( buttonPanel, cancelButton, 0, curButtonRow++, buttonConstraints );
			}

		//################################################################
		//# Installs a help button if help is enabled and getHelpName returns
		//# a non-null value.
		//################################################################

		if ( HelpUtils.isHelpEnabled() && getHelpName() != null )
			{
			// Adds and installs the help button
			JButton helpButton = new JButton( "Help" );
			// The Help button and help key are installed only when help is enabled and getHelpName
			// is non-null.
			HelpUtils.getHelpBroker().enableHelpOnButton( helpButton, this.getHelpName(), HelpUtils.getHelpSet() );
			GUIUtil.addToGridBag( buttonPanel, helpButton, 0, curButtonRow++, buttonConstraints );

			// Installs the help key
			HelpUtils.getHelpBroker().enableHelpKey( this.getContentPane(), this.getHelpName(), HelpUtils.getHelpSet() );
			}

		//################################################################
		//# Finishes it up
		//################################################################

		// Fills out the remainder of the button column
		GUIUtil.addLabelToGridBag( buttonPanel, "", 0, curButtonRow++, GUIUtil.getResizeBothConstraints() );

		return buttonPanel;
		}


	/**
	 * Returning null installs neither a Help button nor a help key.
	 */
	protected abstract String getHelpName();

	/**
	 * Returns whether this option dialog was cancelled
	 */
	public boolean getCancelled()
		{ return cancelled; }

	/**
	 * Validates the controls of this dialog before it may be closed successfully
	 */
	protected boolean validateControls( StringBuffer errors )
		{ return true; }

	/**
	 * Updates the object that this dialog is editing now that the user has pressed OK.
	 */
	protected abstract void updateObjects();

	/**
	 * Return false after appending warning text to ask the user to confirm. The default true never
	 * prompts.
	 */
	protected boolean getWarnings( StringBuffer warnings )
		{ return true; }

	/**
	 * Returns whether this dialog is an OK/Cancel dialog (could be a close dialog instead)
	 */
	public boolean isOkCancelDialog() { return buttonStyle == STYLE_OK_CANCEL; }

	// Occurs when the user has hit cancel
	public void doCancel()
		{
		// The flag is set before the listener runs, so the listener can read isCancelled. The
		// frame is hidden before the listener is notified and disposed after.
		cancelled = true;
		setVisible( false );
		if ( closeListener != null )
			closeListener.dialogClosed( this, additionalCloseParameters );
		dispose();
		}

	// Occurs when the user has hit OK
	public void doOK()
		{
		// Changes are applied before the listener is notified, so it sees the updated objects. The
		// cancelled flag is not touched here.
		updateObjects();
		setVisible( false );
		if ( closeListener != null )
			closeListener.dialogClosed( this, additionalCloseParameters );
		dispose();
		}

	/**
	 * Closing is treated exactly like Cancel.
	 */
	public void doClose()
		{ doCancel(); }

	}
