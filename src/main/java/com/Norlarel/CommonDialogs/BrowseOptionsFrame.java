/*
 * Builds a titled options panel of radio buttons, check boxes and a refresh-interval field, each
 * seeded from static settings in FileAdapterSelector and AbstractFileAdapterManager. Edits stay in
 * the controls until updateValues copies them all back, and updateValues is the only place here
 * that writes a setting. The Scriptable methods let a script find a control by its display name,
 * read its state as a string and ask which platform-specific browse label applies. The script
 * action list is built on demand and held only through a weak reference, so it can be collected
 * and rebuilt.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.SASetOption;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.SystemUtil;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * A frame with check boxes that configure the application options for choosing files.
 *
 */
public class BrowseOptionsFrame extends JPanel implements Scriptable
{
	/**
	 * One button serves all three platform labels; only its text changes, and getControl maps
	 * every system-browser name to it.
	 */
	private JRadioButton useSystemFileChooser;
	private JRadioButton useCustomFileChooser;

	/**
	 * Checked means the files are shown, so the filter's ignore flag is stored as the negation of
	 * this box on load and on save.
	 */
	private JCheckBox ignoreSystemFilesBrowser;
	private JCheckBox ignoreHiddenFilesBrowser;

	private JCheckBox rememberFavorites;

	private JCheckBox rememberLastUsedPaths;

	/**
	 * Holds a whole number of seconds; the value set in the constructor is an Integer.
	 */
	private JFormattedTextField refreshSpeed;

	/**
	 * Constructs the options pane for browsing.
	 */
	public BrowseOptionsFrame()
	{
		// GUIUtil places each control by column and row, which needs a GridBagLayout.
		super(new GridBagLayout());
		// Paired with objectDeallocated in finalize so the monitor can count live panels of this
		// class.
		ObjectAllocationMonitor.objectAllocated(getClass());
		Border etch = BorderFactory.createEtchedBorder();
		setBorder(BorderFactory.createTitledBorder(etch,"Browse Options"));

		int curRow = 0;

		// The group makes the two radio buttons exclusive; one starts from getUseSystemFileChooser
		// and the other from its negation, so exactly one begins selected.
		ButtonGroup browseGroup = new ButtonGroup();
		// Windows is tested first, then Macintosh; any other platform gets the generic label.
		if(SystemUtil.isWindowsPlatform())
		{
			useSystemFileChooser = new JRadioButton("Browse using Windows Explorer", FileAdapterSelector.getUseSystemFileChooser());
		}
		else if(SystemUtil.isMacintoshPlatform())
		{
			useSystemFileChooser = new JRadioButton("Browse using Finder", FileAdapterSelector.getUseSystemFileChooser());
		}
		else
		{
			useSystemFileChooser = new JRadioButton("Browse using System Explorer", FileAdapterSelector.getUseSystemFileChooser());
		}
		browseGroup.add(useSystemFileChooser);
		GUIUtil.addToGridBag(this,useSystemFileChooser,0,curRow,GUIUtil.getResizeHorizontalConstraints());

		useCustomFileChooser = new JRadioButton("Browse using Custom Explorer", !FileAdapterSelector.getUseSystemFileChooser());
		browseGroup.add(useCustomFileChooser);
		GUIUtil.addToGridBag(this,useCustomFileChooser,1,curRow,GUIUtil.getResizeHorizontalConstraints());

		// Rows run: 0 browse type, 1 show files, 2 remember options, 3 refresh interval, 4 filler.
		curRow++;

		//Include Hidden and System Files
		ignoreSystemFilesBrowser = new JCheckBox("Show System Files", !AbstractFileAdapterManager.getFilter().getIgnoreSystemFiles());
		GUIUtil.addToGridBag(this,ignoreSystemFilesBrowser,0,curRow,GUIUtil.getResizeHorizontalConstraints());

		ignoreHiddenFilesBrowser = new JCheckBox("Show Hidden Files", !AbstractFileAdapterManager.getFilter().getIgnoreHiddenFiles());
		GUIUtil.addToGridBag(this,ignoreHiddenFilesBrowser,1,curRow,GUIUtil.getResizeHorizontalConstraints());

		curRow++;

		//rememberFavorites and lastUsedPaths
		rememberFavorites = new JCheckBox("Remember Favorites", FileAdapterSelector.getRememberFavorites());
		GUIUtil.addToGridBag(this,rememberFavorites,0,curRow,GUIUtil.getResizeHorizontalConstraints());

		rememberLastUsedPaths = new JCheckBox("Remember Last Used Paths", FileAdapterSelector.getRememberLastUsedPaths());
		GUIUtil.addToGridBag(this,rememberLastUsedPaths,1,curRow,GUIUtil.getResizeHorizontalConstraints());

		curRow++;

		//Refresh Speed
		GUIUtil.addLabelToGridBag(this,"Check Files for changes every (seconds) ",0,curRow,GUIUtil.getResizeHorizontalConstraints(1,0.1));

		refreshSpeed = new JFormattedTextField();

		refreshSpeed.setColumns(4);
		// An Integer value gives the field a number format, and updateValues casts the value back
		// to Number.
		refreshSpeed.setValue(new Integer(AbstractFileAdapterManager.getFileRefreshSpeed()));
		GUIUtil.addToGridBag(this,refreshSpeed,1,curRow,GUIUtil.getResizeHorizontalConstraints(1,1.0));

		curRow++;

		//Fill remaining space (guarantees top justification)
		GUIUtil.addLabelToGridBag(this,"",1,curRow,GUIUtil.getResizeBothConstraints(2,1));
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
		// Only the system button is read; the custom choice is its complement through the button
		// group.
		FileAdapterSelector.setUseSystemFileChooser(useSystemFileChooser.isSelected());

		AbstractFileAdapterManager.getFilter().setIgnoreSystemFiles(!ignoreSystemFilesBrowser.isSelected());
		AbstractFileAdapterManager.getFilter().setIgnoreHiddenFiles(!ignoreHiddenFilesBrowser.isSelected());

		FileAdapterSelector.setRememberFavorites(rememberFavorites.isSelected());
		FileAdapterSelector.setRememberLastUsedPaths(rememberLastUsedPaths.isSelected());

		// Any integer the field holds is passed on, because validateControls accepts every input.
		AbstractFileAdapterManager.setFileRefreshSpeed(((Number)refreshSpeed.getValue()).intValue());
	}

	public boolean validateControls()
	{
		return true; //No input to validate right now.
	}
	/******************************************************************************/
	/*************************Script Support***************************************/
	/******************************************************************************/
	private static WeakReference scriptActionsRef = null;

	/**
	 * Builds the scripting vocabulary for this panel: focus change, enabled checks for the three
	 * platform labels, property checks, checkbox setters and a Browse Type option setter. The list
	 * is stored only weakly.
	 */
	protected static void initActions()
	{
		ArrayList scriptActions = new ArrayList();
		HashMap focusableComponents;

		//Change Focus
		focusableComponents = new HashMap();
		// "Previous" is the only focus target, matching getFocusChangeComponent, which returns
		// null for it.
		focusableComponents.put("Previous", null);
		scriptActions.add(new SAChangeFocus(focusableComponents));

		//Action Enabled Checks
		scriptActions.add(new SACheckActionEnabled(new String[]{"Browse Using Windows Explorer", "Browse Using Finder", "Browse Using System Explorer"}));

		//Property checks
		scriptActions.add(new SACheckProperty(new String[]
		{
			"Browse Type", "Remember Favorites", "Remember Last Used Paths", "Show Hidden Files", "Show System Files"
		}));

		//Change Property values
		scriptActions.add(new SASetCheckbox(new String[]
		{
			"Remember Favorites", "Remember Last Used Paths", "Show Hidden Files", "Show System Files"
		}));
		scriptActions.add(new SASetOption("Browse Type", new String[]
		{
			"Browse Using Custom Explorer", "Browse Using Windows Explorer", "Browse Using Finder", "Browse Using System Explorer"
		}));

		scriptActionsRef = new WeakReference(scriptActions);
	}

	public static ArrayList getStaticScriptActions()
	{
		ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
		// A freshly built list could be collected before get is called, so this loops until it
		// holds a strong reference. The caller then keeps the list alive for as long as it holds
		// the result.
		while(scriptActions == null)
		{
			initActions();
			scriptActions = (ArrayList)scriptActionsRef.get();
		}
		return scriptActions;
	}

	public static String getScriptableName()
	{
		return "File Browsing Options";
	}

	/**
	 * "Previous" yields null; any other name keeps focus on this panel. changeClass is not used.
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

		// All three platform names resolve to the same button whatever the current platform;
		// isActionEnabled tells a script which name is real. Unlisted names return null.
		if(controlName.equals("Browse Using System Explorer") || controlName.equals("Browse Using Finder") || controlName.equals("Browse Using Windows Explorer"))
		{
			curComponent = useSystemFileChooser;
		}
		else if(controlName.equals("Browse Using Custom Explorer"))
		{
			curComponent = useCustomFileChooser;
		}
		else if(controlName.equals("Remember Favorites"))
		{
			curComponent = rememberFavorites;
		}
		else if(controlName.equals("Remember Last Used Paths"))
		{
			curComponent = rememberLastUsedPaths;
		}
		else if(controlName.equals("Show Hidden Files"))
		{
			curComponent = ignoreHiddenFilesBrowser;
		}
		else if(controlName.equals("Show System Files"))
		{
			curComponent = ignoreSystemFilesBrowser;
		}
		return curComponent;
	}

	public String getPropertyValue(String propertyName)
	{
		String rtnVal = null;
		if(propertyName.equals("Browse Type"))
		{
			if(useSystemFileChooser.isSelected())
			{
				// Reports the button's own label, capitalised as in the option names, so the value
				// differs by platform. The result stays null when neither button is selected or the
				// property name is not listed.
				rtnVal = useSystemFileChooser.getText().replaceFirst("using", "Using");
			}
			else if(useCustomFileChooser.isSelected())
			{
				rtnVal = "Browse Using Custom Explorer";
			}
		}
		else if(propertyName.equals("Remember Favorites"))
		{
			// Boolean.toString gives "true" or "false".
			rtnVal = Boolean.toString(rememberFavorites.isSelected());
		}
		else if(propertyName.equals("Remember Last Used Paths"))
		{
			rtnVal = Boolean.toString(rememberLastUsedPaths.isSelected());
		}
		else if(propertyName.equals("Show Hidden Files"))
		{
			rtnVal = Boolean.toString(ignoreHiddenFilesBrowser.isSelected());
		}
		else if(propertyName.equals("Show System Files"))
		{
			rtnVal = Boolean.toString(ignoreSystemFilesBrowser.isSelected());
		}

		return rtnVal;
	}

	/**
	 * Every property, booleans included, is reported as text.
	 */
	public boolean isPropertyAString(String propertyName)
	{
		return true;
	}

	/**
	 * Exactly one of the three platform labels is enabled on a given platform. For example, on
	 * Macintosh the Windows label gives false, Finder gives true and System Explorer gives false.
	 * Any other action name is enabled.
	 */
	public boolean isActionEnabled(String actionName)
	{
		boolean rtnVal = true;

		if(actionName.equals("Browse Using Windows Explorer"))
		{
			rtnVal = SystemUtil.isWindowsPlatform();
		}
		else if(actionName.equals("Browse Using Finder"))
		{
			rtnVal = SystemUtil.isMacintoshPlatform();
		}
		else if(actionName.equals("Browse Using System Explorer"))
		{
			rtnVal = (!SystemUtil.isWindowsPlatform() && !SystemUtil.isMacintoshPlatform());
		}
		return rtnVal;
	}
}
