/*
 * Shows a modal, non-resizable dialog that collects a name and a registration key split across
 * five four-character hex fields, and checks them with License when OK is pressed. Both
 * constructors hand off to init, which stores the program ID and version, builds the interface and
 * focuses the name field. A rejected key leaves the dialog open with an error, and an accepted one
 * is stored through License before the dialog is disposed. A lazily rebuilt static list of script
 * actions and fixed-value Scriptable methods connect the dialog to the scripting layer.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.License;

import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

public class LicenseDialog extends GenericDialog implements Scriptable, Closeable
	{
	/**
	 * Each field holds one four-character group of the key, and doOK joins them in order from 0 to
	 * 4.
	 */
	private JTextField keyField0, keyField1, keyField2, keyField3, keyField4;
	private JTextField nameField;

	/**
	 * Both are passed unchanged to License.checkKey and License.setKey along with the entered name
	 * and key.
	 */
	private String programID, version;

	public LicenseDialog( JDialog owner, String programName, String version, String programID )
		{
		super( owner, "Enter Registration Key for " + programName, 0 );
		init( programName, version, programID );
		}

	public LicenseDialog( JFrame owner, String programName, String version, String programID )
		{
		super( owner, "Enter Registration Key for " + programName, 0 );
		init( programName, version, programID );
		}

	private void init( String programName, String version, String programID )
		{
		this.programID = programID;
		this.version = version;
		setupInterface();
		setModal( true );
		setResizable( false );
		// nameField is assigned only inside getContentComponent, so this call relies on
		// setupInterface having built the content first.
		nameField.requestFocus();
		GUIUtil.center( owner, this );
		}

	protected JComponent getContentComponent()
		{
		// Container-order traversal makes Tab follow the order in which components are added
		// below: the name field, then the key fields from left to right.
		setFocusTraversalPolicy( new ContainerOrderFocusTraversalPolicy() );
		JPanel contents = new JPanel();
		contents.setLayout( new GridBagLayout() );
		GridBagConstraints fillConstraints = new GridBagConstraints();
		fillConstraints.fill = GridBagConstraints.BOTH;
		// Seven columns let the labels and the name field span the full row above the five
		// one-column key fields.
		fillConstraints.gridwidth = 7; // Defaults to 7 wide
		int curRow = 0;

		GUIUtil.addLabelToGridBag( contents, "<html>Name or Serial Number:<br> (case sensitive must match name/serial number from order)</html>", 0, curRow++, fillConstraints );
		nameField = new JTextField( 30 );
		GUIUtil.addToGridBag( contents, nameField, 0, curRow++, fillConstraints );

		GUIUtil.addLabelToGridBag( contents, "Registration Key:", 0, curRow++, fillConstraints );
		fillConstraints.gridwidth = 1; // Defaults to 1 wide

		// Creates the keyfields
		MaskFormatter formatter = null;
		// The HHHH mask limits each field to four hexadecimal characters, and the same formatter
		// object is given to all five fields.
		try { formatter = new MaskFormatter( "HHHH" ); }
		catch( ParseException pe ) { } // Won't occur with a valid mask
		keyField0 = new JFormattedTextField( formatter ); keyField0.setColumns( 4 ); keyField0.setHorizontalAlignment( SwingConstants.CENTER );
		GUIUtil.addToGridBag( contents, keyField0, 0, curRow, fillConstraints );
		keyField1 = new JFormattedTextField( formatter ); keyField1.setColumns( 4 ); keyField1.setHorizontalAlignment( SwingConstants.CENTER );
		GUIUtil.addToGridBag( contents, keyField1, 1, curRow, fillConstraints );
		keyField2 = new JFormattedTextField( formatter ); keyField2.setColumns( 4 ); keyField2.setHorizontalAlignment( SwingConstants.CENTER );
		GUIUtil.addToGridBag( contents, keyField2, 2, curRow, fillConstraints );
		keyField3 = new JFormattedTextField( formatter ); keyField3.setColumns( 4 ); keyField3.setHorizontalAlignment( SwingConstants.CENTER );
		GUIUtil.addToGridBag( contents, keyField3, 3, curRow, fillConstraints );
		keyField4 = new JFormattedTextField( formatter ); keyField4.setColumns( 4 ); keyField4.setHorizontalAlignment( SwingConstants.CENTER );
		GUIUtil.addToGridBag( contents, keyField4, 4, curRow, fillConstraints );

		return contents;
		}

	protected void updateObjects()
		{ }

	/**
	 * This replaces the inherited OK handling and does not call updateObjects. For example, fields
	 * 1A2B, 3C4D, 5E6F, 7A8B and 9C0D give the 20-character key 1A2B3C4D5E6F7A8B9C0D, which is
	 * checked against the program ID, the version and the name exactly as typed.
	 */
	public void doOK()
		{
		// Gets the license key in the hex format
		String licenseKey = keyField0.getText() + keyField1.getText() + keyField2.getText() + keyField3.getText() + keyField4.getText();

		// Checks the license key, if it's wrong issue an error
		if ( !License.checkKey( programID, version, nameField.getText(), licenseKey ) )
			{
			// The dialog stays open so the user can correct the entry.
			ErrorUtils.showMessage( "The license key you entered is invalid.  Please try again." );
			}
		// Otherwise, store the license key and dispose
		else
			{
			License.setKey( programID, version, nameField.getText(), licenseKey );
			// This is reached only after a successful check, so an invalid key is never stored.
			dispose();
			}
		}

	protected String getHelpName() { return "entering_a_registration_key"; }

	/**
	 * Returns false whatever button style was passed to the superclass constructor.
	 */
	public boolean isOkCancelDialog() { return false; }

	//****************************************************************
	//# Scripting Interface
	//****************************************************************

	private static WeakReference scriptActionsRef = null;

	// Initializes the script actions for this class
	protected static void initActions()
		{
		ArrayList scriptActions = new ArrayList();
		ScriptActionFactory.getInstance();
		scriptActions.addAll( ScriptActionFactory.getDefaultJDialogActions( false ) );
		scriptActions.add( new SACloseDialog() );
		// Stores the script actions in a weak reference
		scriptActionsRef = new WeakReference( scriptActions );
		}

	// Returns the static script actions for this class
	public static ArrayList getStaticScriptActions()
		{
		// The list is held only weakly, so the garbage collector may clear it between calls. The
		// loop rebuilds it until get returns a list, and the local variable then keeps it
		// reachable for the caller.
		ArrayList scriptActions = scriptActionsRef == null ? null : (ArrayList) scriptActionsRef.get();
		while ( scriptActions == null )
			{
			initActions();
			scriptActions = (ArrayList) scriptActionsRef.get();
			}
		return scriptActions;
		}

	/**
	 * The Scriptable methods after this one return fixed values (this, null or true) and ignore
	 * their arguments.
	 */
	public static String getScriptableName() { return "Enter Registration Key Dialog"; }

	// Gets a component of this dialog
	public Scriptable getFocusChangeComponent( String changeName, Class changeClass ) { return this; }

	// Shows a subdialog of this dialog
	public Scriptable showDialog( String dialogName, Class changeClass ) { return this; }

	// Gets a control from this dialog
	public Component getControl( String controlName ) { return null; }

	// Loads the value of the given property into a string
	public String getPropertyValue( String propertyName ) { return null; }

	// Determines whether this property is a string
	public boolean isPropertyAString( String propertyName ) { return true; }

	// Determines if the given action is enabled.  Always true for a dialog
	public boolean isActionEnabled( String actionName ) { return true; }

	}
