/*
 * Builds a titled panel with a checksum algorithm drop-down and a hex-display box, plus a digest
 * drop-down when the constructor asks for digest options and a read-buffer drop-down when the
 * edition is at least 1. Every control is seeded from AbstractFileAdapterManager's static settings
 * and written back by updateValues. Controls that were not built stay null. updateValues guards
 * them with the same flags as the constructor, and the script methods check for null instead. The
 * script action list is held through a weak reference and rebuilt whenever it has been collected.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.SASetDropDownList;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.EnumeratedValue;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.zsLogger;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A frame with check boxes that configure the application checksum options.
 *
 */
public class CheckSumOptionsFrame extends JPanel implements Scriptable
{
	/**
	 * Each item is an EnumeratedValue, and its getValue number is what gets stored.
	 */
	private JComboBox checksumType;
	private JComboBox digestType;
	private JCheckBox showChecksumAsHex;

	private JComboBox bufferSize;

	/**
	 * Editions of 1 and above get the buffer size row; the flag is checked again in updateValues.
	 */
	private int edition;
	private boolean showDigestOptions;

	/**
	 * Constructs the checksum options pane.
	 * @param theEdition the application edition
	 * @param theShowDigestOptions true if digest must be configured
	 */
	public CheckSumOptionsFrame(int theEdition,boolean theShowDigestOptions)
	{
		super();
		ObjectAllocationMonitor.objectAllocated(getClass());
		edition = theEdition;
		showDigestOptions = theShowDigestOptions;
		// One constraints object is reused for every add, with weightx switched to 0 before labels
		// and back to 1 before controls, so the order of these assignments matters.
		GridBagConstraints fillconstraints = new GridBagConstraints();
		fillconstraints.fill = GridBagConstraints.BOTH;
		fillconstraints.gridwidth=1;
		fillconstraints.weightx=1;
		int curRow = 0;

		if(showDigestOptions)
		{
			setBorder(BorderFactory.createTitledBorder("Checksum and Digest Options"));
		}
		else
		{
			setBorder(BorderFactory.createTitledBorder("Checksum Options"));
		}

		setLayout(new GridBagLayout());

		// Each value equals its list index (CRC32 is 0, Adler32 is 1), so the stored method number
		// can be used directly as the selected index.
		Object[] checksumTypeValues = new Object[]{new EnumeratedValue("CRC32",0),new EnumeratedValue("Adler32",1)};
		checksumType = new JComboBox(checksumTypeValues);
		checksumType.setSelectedIndex(AbstractFileAdapterManager.getChecksumMethod());

		fillconstraints.weightx=0;
		GUIUtil.addLabelToGridBag(this,"Checksum Calculation",0,curRow,fillconstraints);
		fillconstraints.weightx=1;
		GUIUtil.addToGridBag(this,checksumType,1,curRow,fillconstraints);
		showChecksumAsHex = new JCheckBox("Show checksum as Hex",AbstractFileAdapterManager.getDisplayChecksumAsHex());
		GUIUtil.addToGridBag(this,showChecksumAsHex,2,curRow,fillconstraints);
		curRow++;

		if(showDigestOptions)
		{
			Object[] digestTypeValues = new Object[]{new EnumeratedValue("MD5",0),new EnumeratedValue("SHA-1",1),new EnumeratedValue("SHA-256",2),new EnumeratedValue("SHA-384",3),new EnumeratedValue("SHA-512",4)};
			digestType = new JComboBox(digestTypeValues);
			// setSelectedIndex throws for an index outside the five entries; the bad value is
			// logged and the box keeps its first item, MD5.
			try
			{
				digestType.setSelectedIndex(AbstractFileAdapterManager.getDigestMethod());
			}
			catch(Exception e)
			{
				zsLogger.write("An invalid digest method was set in CheckSumOptionsFrame "+AbstractFileAdapterManager.getDigestMethod());
			}
			fillconstraints.weightx=0;
			GUIUtil.addLabelToGridBag(this,"Disgest Calculation",0,curRow,fillconstraints);
			fillconstraints.weightx=1;
			GUIUtil.addToGridBag(this,digestType,1,curRow,fillconstraints);
			curRow++;
		}

		if(edition>=1)
		{
			GUIUtil.addLabelToGridBag(this,"Input Buffer Size",0,curRow,fillconstraints);
			Object[] bufferSizeValues = new Object[]{new EnumeratedValue("1 KB",1024),new EnumeratedValue("8 KB",8192),new EnumeratedValue("16 KB",16384),new EnumeratedValue("32 KB",32768),new EnumeratedValue("64 KB",65536),new EnumeratedValue("128 KB",131072),new EnumeratedValue("256 KB",262144),new EnumeratedValue("512 KB",524288),new EnumeratedValue("1 MB",1048576)};
			bufferSize = new JComboBox(bufferSizeValues);
			// Rounds the stored size down to the largest preset not above it. For example, 20000
			// selects index 2 (16 KB), anything below 8192 including 0 or a negative value selects
			// 1 KB, and anything from 1 MB up selects 1 MB. These indexes must follow the order of
			// bufferSizeValues.
			int currentBufferSize = AbstractFileAdapterManager.getReadSize();
			if(currentBufferSize>= 1048576)
			{
				bufferSize.setSelectedIndex(8);
			}
			else if(currentBufferSize>= 524288)
			{
				bufferSize.setSelectedIndex(7);
			}
			else if(currentBufferSize>= 262144)
			{
				bufferSize.setSelectedIndex(6);
			}
			else if(currentBufferSize>= 131072)
			{
				bufferSize.setSelectedIndex(5);
			}
			else if(currentBufferSize>= 65536)
			{
				bufferSize.setSelectedIndex(4);
			}
			else if(currentBufferSize>= 32768)
			{
				bufferSize.setSelectedIndex(3);
			}
			else if(currentBufferSize>= 16384)
			{
				bufferSize.setSelectedIndex(2);
			}
			else if(currentBufferSize>= 8192)
			{
				bufferSize.setSelectedIndex(1);
			}
			else
			{
				bufferSize.setSelectedIndex(0);
			}
			fillconstraints.weightx=1;
			GUIUtil.addToGridBag(this,bufferSize,1,curRow,fillconstraints);
			curRow++;
		}

		//Fill remaining space (guarantees top justification)
		GUIUtil.addLabelToGridBag(this,"",0,curRow,GUIUtil.getResizeBothConstraints(2,1));
	}

	public void finalize() throws Throwable
	{
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	public void unload()
	{
		//unused
	}

	/**
	 * Updates the configuration parameters based on the check box settings.
	 */
	public void updateValues()
	{
		// The cast relies on every combo item being an EnumeratedValue.
		AbstractFileAdapterManager.setChecksumMethod(((EnumeratedValue)checksumType.getSelectedItem()).getValue());
		AbstractFileAdapterManager.setDisplayChecksumAsHex(showChecksumAsHex.isSelected());
		// Uses the same flags as the constructor, so a box that was never built is never read.
		if(showDigestOptions)
		{
			AbstractFileAdapterManager.setDigestMethod(((EnumeratedValue)digestType.getSelectedItem()).getValue());
		}

		if(edition>=1)
		{
			// Stores a byte count, for example 65536 for "64 KB".
			AbstractFileAdapterManager.setReadSize(((EnumeratedValue)bufferSize.getSelectedItem()).getValue());
		}
	}
	/******************************************************************************/
	/*************************Script Support***************************************/
	/******************************************************************************/
	private static WeakReference scriptActionsRef = null;

	/**
	 * Builds the script vocabulary: "Previous" focus, enabled checks for the two optional
	 * controls, property checks, the hex checkbox setter and one setter for each drop-down.
	 */
	protected static void initActions()
	{
		ArrayList scriptActions = new ArrayList();
		HashMap focusableComponents;

		//Change Focus
		focusableComponents = new HashMap();
		focusableComponents.put("Previous", null);
		scriptActions.add(new SAChangeFocus(focusableComponents));

		//Check Enabled
		scriptActions.add(new SACheckActionEnabled(new String[]{"Digest Calculation", "Input Buffer Size"}));

		//Checks Properties
		scriptActions.add(new SACheckProperty(new String[]
		{
			"Checksum Calculation", "Digest Calculation", "Input Buffer Size", "Show Checksum as Hex"
		}));

		//Change properties
		scriptActions.add(new SASetCheckbox(new String[]
		{
			"Show Checksum as Hex"
		}));
		scriptActions.add(new SASetDropDownList("Checksum Calculation", new String[]
		{
			"Adler32", "CRC32"
		}));
		scriptActions.add(new SASetDropDownList("Digest Calculation", new String[]
		{
			"MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512"
		}));
		scriptActions.add(new SASetDropDownList("Input Buffer Size", new String[]
		{
			"1 KB", "8 KB", "16 KB", "32 KB", "64 KB", "128 KB", "256 KB", "512 KB", "1 MB"
		}));

		scriptActionsRef = new WeakReference(scriptActions);
	}

	public static ArrayList getStaticScriptActions()
	{
		ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
		// Loops until a strong reference is held, because the newly built list could be collected
		// before get is called.
		while(scriptActions == null)
		{
			initActions();
			scriptActions = (ArrayList)scriptActionsRef.get();
		}
		return scriptActions;
	}

	public static String getScriptableName()
	{
		return "Checksum Options";
	}

	/**
	 * "Previous" yields null; any other name keeps focus here. changeClass is ignored.
	 */
	public com.Norlarel.Scripting.Scriptable getFocusChangeComponent(String changeName, Class changeClass)
	{
		if(changeName.equals("Previous"))
		{
			return null;
		}
		else
		{
			return this;
		}
	}

	public com.Norlarel.Scripting.Scriptable showDialog(String dialogName, Class changeClass)
	{
		return this;
	}

	public Component getControl(String controlName)
	{
		Component curComponent = null;

		// Digest or buffer names return null when that box was not built, and so do unlisted
		// names.
		if(controlName.equals("Checksum Calculation"))
		{
			curComponent = checksumType;
		}
		else if(controlName.equals("Digest Calculation"))
		{
			curComponent = digestType;
		}
		else if(controlName.equals("Input Buffer Size"))
		{
			curComponent = bufferSize;
		}
		else if(controlName.equals("Show Checksum as Hex"))
		{
			curComponent = showChecksumAsHex;
		}
		return curComponent;
	}

	public String getPropertyValue(String propertyName)
	{
		String rtnVal = null;

		if(propertyName.equals("Checksum Calculation"))
		{
			rtnVal = checksumType.getSelectedItem().toString();
		}
		else if(propertyName.equals("Digest Calculation"))
		{
			// Reports an empty string rather than null when the digest box was never built.
			if(digestType == null)
			{
				rtnVal = "";
			}
			else
			{
				rtnVal = digestType.getSelectedItem().toString();
			}
		}
		else if(propertyName.equals("Input Buffer Size"))
		{
			// Like the digest case, a missing buffer box reports an empty string.
			if(bufferSize == null)
			{
				rtnVal = "";
			}
			else
			{
				rtnVal = bufferSize.getSelectedItem().toString();
			}
		}
		else if(propertyName.equals("Show Checksum as Hex"))
		{
			rtnVal = Boolean.toString(showChecksumAsHex.isSelected());
		}

		return rtnVal;
	}

	public boolean isPropertyAString(String propertyName)
	{
		return true;
	}

	/**
	 * The two optional controls count as enabled only if they were built; any other action name is
	 * enabled.
	 */
	public boolean isActionEnabled(String actionName)
	{
		boolean rtnVal = true;
		if(actionName.equals("Digest Calculation"))
		{
			rtnVal = digestType != null;
		}
		else if(actionName.equals("Input Buffer Size"))
		{
			rtnVal = bufferSize != null;
		}
		return rtnVal;
	}
}
