/*
 * Shows the application options as tabs, one panel per area. The link creation rules and scripting
 * panels exist only when edition is 2 or more. Checking, warning about and applying values are
 * handed on to each panel in tab order through the GenericDialog hooks. Because the dialog is
 * Scriptable, scripts can switch tabs, read properties such as the current tab or the validation
 * errors, and close it. Their action list is built once per class and held through a
 * WeakReference, so it is rebuilt if it has been collected. Closing the window asks whether to
 * save, then calls doOK or doCancel.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.CommonDialogs.BrowseOptionsFrame;
import com.Norlarel.CommonDialogs.CheckSumOptionsFrame;
import com.Norlarel.CommonDialogs.DeleteOptionsFrame;
import com.Norlarel.CommonDialogs.GenericDialog;
import com.Norlarel.CommonDialogs.ScriptOptionsFrame;
import com.Norlarel.CommonDialogs.TimestampOptionsFrame;
import com.Norlarel.DuplicateHunter.DuplicateHunter;
import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class OptionsDialog extends GenericDialog implements Scriptable, Closeable
{
	/**
	 * Holds the option panels. getPropertyValue reads its selected index, and
	 * getFocusChangeComponent sets it.
	 */
	private JTabbedPane optionType;
	private BrowseOptionsFrame browseOptions;
	private LinkCreationRulesPanel linkOptions;
	private CheckSumOptionsFrame checksumOptions;
	private DeleteOptionsFrame deleteOptions;
	private TimestampOptionsFrame timestampOptions;
	private ScriptOptionsFrame scriptingOptions;
	private DuplicateHunterOptionsFrame duplicateHuntOptions;
	private DuplicateHunter hunter;
	private DuplicateHunterPane hunterPane;
	private int edition;

    /**
     * The list is only weakly held, so the garbage collector may drop it. getStaticScriptActions
     * rebuilds it when that happens.
     */
    private static WeakReference scriptActionsRef = null;

	/**
	 * Handles the window close button. Because the close operation is DO_NOTHING_ON_CLOSE,
	 * choosing Cancel or dismissing the prompt leaves the dialog open: neither branch runs.
	 */
	private static class WindowCloseAdapter extends WindowAdapter
	{
		private final OptionsDialog owner;

		private WindowCloseAdapter(OptionsDialog owner) {
			this.owner = owner;
		}
		public void windowClosing(WindowEvent e) {
			int decision = JOptionPane.showConfirmDialog(owner, "Would you like to save changes to the options?",
															ErrorUtils.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if(decision == JOptionPane.YES_OPTION)
			{
				owner.doOK();
			}
			else if(decision == JOptionPane.NO_OPTION)
			{
				owner.doCancel();
			}
		}
	}

	public OptionsDialog(JFrame parent, int defaultTab, DuplicateHunterPane hunterPane, DuplicateHunter hunter, int edition)
	{
		super(parent, "Options", 0, true);
		this.edition = edition;
		this.hunter = hunter;
		this.hunterPane = hunterPane;
		this.setupInterface();
		// Opens on the last tab, which is always the Duplicate Hunter panel whatever the edition.
		// This line needs setupInterface to have created optionType already.
		this.optionType.setSelectedIndex(this.optionType.getTabCount() - 1);
		this.addWindowListener(new WindowCloseAdapter(this));
		// The window must not close by itself; WindowCloseAdapter decides between save, discard
		// and staying open.
		this.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		ObjectAllocationMonitor.objectAllocated(getClass());
	}

	public void finalize() throws Throwable
	{
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}

	protected JComponent getContentComponent()
	{
		// This tab order must stay in step with the fixed indexes 0 to 6 in
		// getPropertyValue. Those indexes count all seven tabs, which
		// exist only when edition is 2 or more.
		this.optionType = new JTabbedPane();

		this.browseOptions = new BrowseOptionsFrame();
		this.optionType.addTab("File Browsing", this.browseOptions);
		this.deleteOptions = new DeleteOptionsFrame();
		this.optionType.addTab("File Deletion", this.deleteOptions);
		// Below edition 2 this tab and the Scripting tab are missing. The later tabs then move
		// down: Checksums sits at 2, Timestamps at 3 and Duplicate Hunter at 4.
		if(this.edition >= 2)
		{
			this.linkOptions = new LinkCreationRulesPanel();
			this.optionType.addTab("Link Creation Rules", this.linkOptions);
		}
		this.checksumOptions = new CheckSumOptionsFrame(this.edition, true);
		this.optionType.addTab("Checksums", this.checksumOptions);
		this.timestampOptions = new TimestampOptionsFrame();
		this.optionType.addTab("Timestamps", this.timestampOptions);
		if(this.edition >= 2)
		{
			this.scriptingOptions = new ScriptOptionsFrame();
			this.optionType.addTab("Scripting", this.scriptingOptions);
		}
		this.duplicateHuntOptions = new DuplicateHunterOptionsFrame(this.hunterPane, this.hunter, this.edition);
		this.optionType.addTab("Duplicate Hunter", this.duplicateHuntOptions);

		return this.optionType;
	}

	protected String getHelpName()
	{
		return "ui.options.overview";
	}

	/**
	 * Checks only the duplicate hunt, timestamp and scripting panels, in that order. It returns
	 * false at the first panel that fails, so the panels after it are not checked. An exception is
	 * shown to the user and counts as invalid.
	 */
	protected boolean validateControls(StringBuffer message)
	{
		try
		{
			if(!this.duplicateHuntOptions.validateControls(message))
			{
				return false;
			}

			if(!this.timestampOptions.validateControls(message))
			{
				return false;
			}

			// The edition check must come first: below edition 2 scriptingOptions is never
			// created.
			if((this.edition >= 2) && (!this.scriptingOptions.validateControls()))
			{
				return false;
			}
		}
		catch (Exception e)
		{
			ErrorDialog.showException("OptionsDialog:validateControls", e);
			return false;
		}
		return true;
	}

	/**
	 * Only the duplicate hunt panel has warnings: option set changes that were not saved.
	 */
	protected boolean getWarnings(StringBuffer warnings)
	{
		return this.duplicateHuntOptions.getWarnings(warnings);
	}

	/**
	 * Applies the panel values in tab order. An exception stops the panels after the one that
	 * failed from being updated, and it is only reported.
	 */
	protected void updateObjects()
	{
		try
		{
			this.browseOptions.updateValues();
			this.deleteOptions.updateValues();
			// linkOptions exists only from edition 2, so this check prevents a null call.
			if(this.edition >= 2)
			{
				this.linkOptions.updateValues();
			}
			this.checksumOptions.updateValues();
			this.timestampOptions.updateValues();
			if(this.edition >= 2)
			{
				this.scriptingOptions.updateValues();
			}
			this.duplicateHuntOptions.updateValues();
		}
		catch (Exception e)
		{
			ErrorDialog.showException("OptionsDialog:updateObjects", e);
		}
	}

	/**
	 * Builds the script actions for this dialog: the default dialog actions, a focus change over
	 * the panel names, an enabled check, property checks and closing. These names must match the
	 * strings tested in getFocusChangeComponent and getPropertyValue. The focus key "Duplicate
	 * Hunt" is not the tab title "Duplicate Hunter".
	 */
	protected static void initActions()
	{
		ArrayList scriptActions = new ArrayList();
		ScriptActionFactory.getInstance();
		scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(true));

		HashMap focusableComponents = new HashMap();
		focusableComponents.put("File Browsing", browseOptionsFrameClass == null ? (browseOptionsFrameClass = classForName("com.Norlarel.CommonDialogs.BrowseOptionsFrame")) : browseOptionsFrameClass);
		focusableComponents.put("File Deletion", deleteOptionsFrameClass == null ? (deleteOptionsFrameClass = classForName("com.Norlarel.CommonDialogs.DeleteOptionsFrame")) : deleteOptionsFrameClass);
		focusableComponents.put("Link Creation Rules", linkCreationRulesPanelClass == null ? (linkCreationRulesPanelClass = classForName("com.Norlarel.zsDuplicateHunter.LinkCreationRulesPanel")) : linkCreationRulesPanelClass);
		focusableComponents.put("Checksums", checkSumOptionsFrameClass == null ? (checkSumOptionsFrameClass = classForName("com.Norlarel.CommonDialogs.CheckSumOptionsFrame")) : checkSumOptionsFrameClass);
		focusableComponents.put("Timestamps", timestampOptionsFrameClass == null ? (timestampOptionsFrameClass = classForName("com.Norlarel.CommonDialogs.TimestampOptionsFrame")) : timestampOptionsFrameClass);
		focusableComponents.put("Scripting", scriptOptionsFrameClass == null ? (scriptOptionsFrameClass = classForName("com.Norlarel.CommonDialogs.ScriptOptionsFrame")) : scriptOptionsFrameClass);
		focusableComponents.put("Duplicate Hunt", duplicateHunterOptionsFrameClass == null ? (duplicateHunterOptionsFrameClass = classForName("com.Norlarel.zsDuplicateHunter.DuplicateHunterOptionsFrame")) : duplicateHunterOptionsFrameClass);
		scriptActions.add(new SAChangeFocus(focusableComponents));

		// Lists the two edition-gated panels; isActionEnabled itself answers true for every name.
		scriptActions.add(new SACheckActionEnabled(new String[] { "Link Creation Rules", "Scripting" } ));

		// Each name here must equal a branch in getPropertyValue, or that property reads as null.
		scriptActions.add(new SACheckProperty(new String[] { "All Options are Valid", "Current Tab", "Duplicate Hunt Options Saved", "Validation Errors", "Warnings" }));

		scriptActions.add(new SACloseDialog(true));

		// After this line the list stays reachable only through the weak reference, until a caller
		// holds the list it gets back.
		OptionsDialog.scriptActionsRef = new WeakReference(scriptActions);
	}

	public static ArrayList getStaticScriptActions()
	{
		ArrayList actions = (OptionsDialog.scriptActionsRef == null) ? null : (ArrayList)OptionsDialog.scriptActionsRef.get();
		// Loops because the list can be collected between initActions storing it and the get
		// below. The returned strong reference then keeps the list alive.
		while(actions == null)
		{
			initActions();
			actions = (ArrayList)OptionsDialog.scriptActionsRef.get();
		}
		return actions;
	}

	public static String getScriptableName()
	{
		return "Options Dialog";
	}

	public Component getControl(String controlName)
	{
		return null;
	}

	/**
	 * Selects the matching tab and returns its panel. File Browsing and File Deletion use fixed
	 * indexes 0 and 1, which hold in every edition. The other panels are looked up by component,
	 * since their position depends on the edition. An unknown name leaves the tab unchanged and
	 * returns the dialog itself.
	 */
	public Scriptable getFocusChangeComponent(String componentName, Class expected)
	{
		if(componentName.equals("File Browsing"))
		{
			this.optionType.setSelectedIndex(0);
			return this.browseOptions;
		}
		else if(componentName.equals("File Deletion"))
		{
			this.optionType.setSelectedIndex(1);
			return this.deleteOptions;
		}
		else if(componentName.equals("Link Creation Rules"))
		{
			this.optionType.setSelectedIndex(this.optionType.indexOfComponent(this.linkOptions));
			return this.linkOptions;
		}
		else if(componentName.equals("Checksums"))
		{
			this.optionType.setSelectedIndex(this.optionType.indexOfComponent(this.checksumOptions));
			return this.checksumOptions;
		}
		else if(componentName.equals("Timestamps"))
		{
			this.optionType.setSelectedIndex(this.optionType.indexOfComponent(this.timestampOptions));
			return this.timestampOptions;
		}
		else if(componentName.equals("Scripting"))
		{
			this.optionType.setSelectedIndex(this.optionType.indexOfComponent(this.scriptingOptions));
			return this.scriptingOptions;
		}
		else if(componentName.equals("Duplicate Hunt"))
		{
			this.optionType.setSelectedIndex(this.optionType.indexOfComponent(this.duplicateHuntOptions));
			return this.duplicateHuntOptions;
		}
		return this;
	}

	public Scriptable showDialog(String dialogTitle, Class expected)
	{
		return this;
	}

	public String getPropertyValue(String property)
	{
		// Runs the full check but throws away the message text; only the true or false result is
		// returned.
		if(property.equals("All Options are Valid"))
		{
			return Boolean.toString(this.validateControls(new StringBuffer()));
		}
		else if(property.equals("Current Tab"))
		{
			// Maps the raw index to a name by assuming all seven tabs are present. An index
			// outside 0 to 6, such as -1 with no selection, falls out of this chain and returns
			// null.
			if(this.optionType.getSelectedIndex() == 0)
			{
				return "File Browsing";
			}
			else if(this.optionType.getSelectedIndex() == 1)
			{
				return "File Deletion";
			}
			else if(this.optionType.getSelectedIndex() == 2)
			{
				return "Link Creation Rules";
			}
			else if(this.optionType.getSelectedIndex() == 3)
			{
				return "Checksums";
			}
			else if(this.optionType.getSelectedIndex() == 4)
			{
				return "Timestamps";
			}
			else if(this.optionType.getSelectedIndex() == 5)
			{
				return "Scripting";
			}
			else if(this.optionType.getSelectedIndex() == 6)
			{
				return "Duplicate Hunt";
			}
		}
		else if(property.equals("Duplicate Hunt Options Saved"))
		{
			// Reports true when the duplicate hunt panel has no unsaved changes.
			return Boolean.toString(!this.duplicateHuntOptions.isChanged());
		}
		else if(property.equals("Validation Errors"))
		{
			StringBuffer errors = new StringBuffer();
			// The boolean result is ignored; only the text the panels appended is returned.
			this.validateControls(errors);
			return errors.toString();
		}
		else if(property.equals("Warnings"))
		{
			StringBuffer warnings = new StringBuffer();
			this.getWarnings(warnings);
			return warnings.toString();
		}
		// Any property not listed above reads as null.
		return null;
	}

	public boolean isPropertyAString(String property)
	{
		// Every property is reported as text, including the true or false values from
		// Boolean.toString.
		return true;
	}

	public boolean isActionEnabled(String actionName)
	{
		return true;
	}

	/**
	 * Caches the panel classes looked up in initActions, so each Class.forName runs once.
	 */
	static Class browseOptionsFrameClass;

	static Class deleteOptionsFrameClass;

	static Class linkCreationRulesPanelClass;

	static Class checkSumOptionsFrameClass;

	static Class timestampOptionsFrameClass;

	static Class scriptOptionsFrameClass;

	static Class duplicateHunterOptionsFrameClass;

	/*synthetic*/ static Class classForName(String s)
	{
		// Turns a missing class into a NoClassDefFoundError, so a failed lookup is an error rather
		// than a checked exception.
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
