/*
 * A Swing dialog that lets the user set report options for duplicate-search results and exposes
 * the same settings to a scripting framework. getOptionsPanel builds the controls, each seeded
 * from the options object, and saveOptions copies the three settings this subclass adds back into
 * it. Script support works by display name: the static action list, getControl and
 * getPropertyValue all use the strings that label the controls. The action list is held through a
 * weak reference and rebuilt whenever it has been reclaimed.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.CommonDialogs.ReportOptionsDialog;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.SAEnterText;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.SASetDropDownList;
import com.Norlarel.Scripting.SASetOption;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class DuplicateHunterReportOptionsDialog extends ReportOptionsDialog implements Scriptable, Closeable
{
	private boolean cancelled = false;
	
	/**
	 * Controls added by this subclass; the other controls used below (titleText, headerText,
	 * showDate and so on) are inherited fields that getOptionsPanel assigns.
	 */
	private JCheckBox showOptionsUsed;
	private JCheckBox showDirectoriesSearched;
	/**
	 * Both radio buttons join one ButtonGroup in getOptionsPanel, so selecting one clears the
	 * other.
	 */
	private JRadioButton showVisibleResultsOnly;
	private JRadioButton showAllResults;
	
	public DuplicateHunterReportOptionsDialog(JFrame owner, DuplicateHunterReportOptions options, boolean forPrinting)
	{
		super(owner, options, forPrinting, "Duplicate Hunter Report Options");
        // Counts each instance with the allocation monitor; finalize reports the matching
        // deallocation.
        ObjectAllocationMonitor.objectAllocated(getClass());
	}

    public void finalize() throws Throwable
    {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(getClass());
    }
	   
	   /**
	    * Builds a one-column outer grid in which each label and each control takes its own row.
	    * Title label goes in row 0, its field in row 1, header label and area in rows 2–3, the
	    * options panel in row 4, footer label and area in rows 5–6, and the view checkbox in row
	    * 7. fontSizeCombo is not created here, so the inherited instance is placed as is.
	    */
	   protected JPanel getOptionsPanel()
	   {
		   // The constructor only accepts DuplicateHunterReportOptions, so this cast holds for
		   // options passed through it.
		   DuplicateHunterReportOptions dhOptions = (DuplicateHunterReportOptions)options;
		   JPanel contents = new JPanel();
		   contents.setLayout(new GridBagLayout());
	   	
		   GridBagConstraints fillconstraints = new GridBagConstraints();
		   
		   fillconstraints.fill = GridBagConstraints.BOTH;
		   fillconstraints.gridwidth = 1;
		   fillconstraints.weightx = 1.0;            
           
		   int curRow = 0;
		   int curCol = 0;

		   fillconstraints.gridwidth = 1;

		   // build up title	
		   titleText = new JTextField(options.titleText, 30);  		   
		   GUIUtil.addLabelToGridBag(contents, "Title", curCol, curRow++, fillconstraints);	
		   GUIUtil.addToGridBag(contents, titleText, curCol, curRow++, fillconstraints);

		   headerText = new JTextArea(options.headerText, 3, 30);
		   GUIUtil.addLabelToGridBag(contents, "Header Text (html allowed)", curCol, curRow++, fillconstraints);
		   GUIUtil.addToGridBagInScrollPane(contents, headerText, curCol, curRow++, fillconstraints);

		   // build info panel
		   JPanel optionsPanel = new JPanel();
		   optionsPanel.setLayout(new GridBagLayout());
		   Border etch = BorderFactory.createEtchedBorder();
		   optionsPanel.setBorder(BorderFactory.createTitledBorder(etch, "Options for Report Contents"));
		   
		   // The inner panel uses four rows of two columns: content checkboxes, the two
		   // result-range radios, borders and date, then the font-size label and combo. The column
		   // counter resets to 0 on each new row.
		   int optionsCurRow = 0;
		   int optionsCurCol = 0;
		   showOptionsUsed = new JCheckBox("Include Options Used", dhOptions.showOptionsUsed);
		   GUIUtil.addToGridBag(optionsPanel, showOptionsUsed, optionsCurCol++, optionsCurRow, fillconstraints);
		   showDirectoriesSearched = new JCheckBox("Include Directories Searched", dhOptions.showDirectoriesSearched);
		   GUIUtil.addToGridBag(optionsPanel, showDirectoriesSearched, optionsCurCol++, optionsCurRow, fillconstraints);
		   
		   optionsCurRow++;
		   optionsCurCol = 0;
		   	   
		   ButtonGroup printRangeGroup = new ButtonGroup();
		   showVisibleResultsOnly = new JRadioButton("Include Visible Results Only", dhOptions.showVisibleResultsOnly);
		   printRangeGroup.add(showVisibleResultsOnly);
		   GUIUtil.addToGridBag(optionsPanel, showVisibleResultsOnly, optionsCurCol++, optionsCurRow, fillconstraints);

		   // Seeded with the negation of the visible-only flag, so exactly one radio button starts
		   // selected.
		   showAllResults = new JRadioButton("Include All Results", !dhOptions.showVisibleResultsOnly);
		   printRangeGroup.add(showAllResults);
		   GUIUtil.addToGridBag(optionsPanel, showAllResults, optionsCurCol++, optionsCurRow, fillconstraints);
		      
		   optionsCurRow++;
		   optionsCurCol = 0;
		      		   
		   showTableBorders = new JCheckBox("Include Table Borders", options.showTableBorders);
		   GUIUtil.addToGridBag(optionsPanel, showTableBorders, optionsCurCol++, optionsCurRow, fillconstraints);

		   showDate = new JCheckBox("Include Date Printed", options.showDate);
		   GUIUtil.addToGridBag(optionsPanel, showDate, optionsCurCol++, optionsCurRow, fillconstraints);

		   optionsCurRow++;
		   optionsCurCol = 0;
		   
		   GUIUtil.addLabelToGridBag(optionsPanel, "Font Size", optionsCurCol++, optionsCurRow, fillconstraints);		   
		   GUIUtil.addToGridBag(optionsPanel, fontSizeCombo, optionsCurCol++, optionsCurRow, fillconstraints);
		   
		   GUIUtil.addToGridBag(contents, optionsPanel, curCol, curRow++, fillconstraints);

		   footerText = new JTextArea(options.footerText, 3, 30);
		   GUIUtil.addLabelToGridBag(contents, "Footer Text (html allowed)", curCol, curRow++, fillconstraints);
		   GUIUtil.addToGridBagInScrollPane(contents, footerText, curCol, curRow++, fillconstraints);

		   viewAfterCreation = new JCheckBox("View Report After Creation", options.viewAfterCreation);
		   GUIUtil.addToGridBag(contents, viewAfterCreation, curCol, curRow++, fillconstraints);

		   return contents;
	   }

	   /**
	    * Only the subclass settings are written here. The all-results choice needs no field of its
	    * own because it is always the opposite of showVisibleResultsOnly inside the button group.
	    */
	   protected void saveOptions()
	   {
		   DuplicateHunterReportOptions dhOptions = (DuplicateHunterReportOptions)options;
		   
		   dhOptions.showOptionsUsed = showOptionsUsed.isSelected();
		   dhOptions.showDirectoriesSearched = showDirectoriesSearched.isSelected();
		   dhOptions.showVisibleResultsOnly = showVisibleResultsOnly.isSelected();
	   }
	
	/***************************************/
	/** static script action info ***/
	/***************************************/

	private static WeakReference scriptActionsRef = null;
	
	/**
	 * Puts the default dialog actions first, then this dialog's own actions. Every name passed
	 * here must match a string that getControl or getPropertyValue recognises, or the action will
	 * find no control or value.
	 */
	protected static void initActions()
	{
		ArrayList scriptActions;		

		scriptActions = new ArrayList();
		
		scriptActions.addAll(ScriptActionFactory.getInstance().getDefaultJDialogActions(true));

		scriptActions.add(new SACheckProperty(new String[]{
                                                        "Footer Text",
                                                        "Font Size",
                                                        "Header Text",
                                                        "Include Date Printed",
                                                        "Include Directories Searched",
														"Include Options Used",
														"Include Table Borders",
														"Title",
														"View Report After Creation"
														})
							  );
		scriptActions.add(new SACloseDialog(true));
		scriptActions.add(new SAEnterText("Title"));
		scriptActions.add(new SAEnterText("Header Text"));
		scriptActions.add(new SAEnterText("Footer Text"));
		scriptActions.add(new SASetCheckbox(new String[]{
														"Include Date Printed", 
                                                        "Include Directories Searched",
														"Include Options Used",
														"Include Table Borders",
														"View Report After Creation"}
														)
							);
		scriptActions.add(new SASetDropDownList("Font Size", new String[]{"xx-small", "x-small", "medium", "large", "x-large","xx-large"}));
		// The two option values are the radio-button labels, which are also the strings
		// getPropertyValue returns for "Results to Show".
		scriptActions.add(new SASetOption("Results to Show", new String[]{"Include Visible Results Only", "Include All Results"}));
		
		// A weak reference lets the list be garbage collected when no caller holds it;
		// getStaticScriptActions rebuilds it on demand.
		scriptActionsRef = new WeakReference(scriptActions);        
	}
    
    public static ArrayList getStaticScriptActions()
    {
        // The reference can be cleared again between initActions and get. The loop therefore
        // repeats until it holds a strong local reference, which then keeps the list alive for the
        // caller.
        ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
        while (scriptActions == null)
        {
            initActions();
            scriptActions = (ArrayList)scriptActionsRef.get();
        }
            
         return scriptActions;
    }  
	
	public static String getScriptableName()
	{
		return "HTML Report Options Dialog";
	}

	/**
	 * Focus changes and dialog requests are both answered with this dialog itself, so scripts keep
	 * acting on it.
	 */
	public Scriptable getFocusChangeComponent(String changeName, Class changeComponent)
	{		
		return this;
	}

	public Scriptable showDialog(String dialogName, Class dialogClass)
	{
		return this;
	}	
	
	/**
	 * Every script action is reported as enabled, whatever the dialog's state.
	 */
	public boolean isActionEnabled(String actionName)
	{
		return true;
	}	
		
	/**
	 * Maps control labels to components and returns null for any unknown name. The result range is
	 * exposed as its two separate radio buttons, not under the "Results to Show" name.
	 */
	public Component getControl(String controlName)
	{
		if (controlName.equals("Title"))
			return titleText;
		else if (controlName.equals("Footer Text"))
			return footerText;			
		else if (controlName.equals("Header Text"))
			return headerText;			
		else if (controlName.equals("Include Date Printed"))
			return showDate;
		else if (controlName.equals("Include Directories Searched"))
			return showDirectoriesSearched;
		else if (controlName.equals("Include Options Used"))
			return showOptionsUsed;
		else if (controlName.equals("Include Table Borders"))
			return showTableBorders;
		else if (controlName.equals("View Report After Creation"))
			return viewAfterCreation;
		else if (controlName.equals("Font Size"))
			return fontSizeCombo;
		else if (controlName.equals("Include Visible Results Only"))
			return showVisibleResultsOnly;
		else if (controlName.equals("Include All Results"))
			return showAllResults;

		return null;
	}

	/**
	 * Returns live control state rather than saved options. Checkboxes give "true" or "false", for
	 * example Boolean.toString(true) yields "true". "Results to Show" gives the selected radio's
	 * label and falls back to the visible-only label whenever all-results is not selected. Unknown
	 * names give null.
	 */
	public String getPropertyValue(String propertyName)
	{
		DuplicateHunterReportOptions customOptions = (DuplicateHunterReportOptions)options;
		
		if (propertyName.equals("Dialog Title"))
			return getTitle();
		else if (propertyName.equals("Footer Text"))
			return footerText.getText();
		else if (propertyName.equals("Font Size"))
			return fontSizeCombo.getSelectedItem().toString();			
		else if (propertyName.equals("Header Text"))
			return headerText.getText();			
		else if (propertyName.equals("Include Date Printed"))
			return Boolean.toString(showDate.isSelected());
		else if (propertyName.equals("Include Directories Searched"))
			return Boolean.toString(showDirectoriesSearched.isSelected());
		else if (propertyName.equals("Include Options Used"))
			return Boolean.toString(showOptionsUsed.isSelected());
		else if (propertyName.equals("Include Table Borders"))
			return Boolean.toString(showTableBorders.isSelected());
		else if (propertyName.equals("Results to Show"))
		{
			if (showAllResults.isSelected())
				return "Include All Results";
			else
				return "Include Visible Results Only";
		}
		else if (propertyName.equals("Title"))
			return titleText.getText();			
		else if (propertyName.equals("View Report After Creation"))
			return Boolean.toString(viewAfterCreation.isSelected());

		return null;
	}
	
	/**
	 * Every property is reported as a string, matching getPropertyValue, which only returns
	 * strings or null.
	 */
	public boolean isPropertyAString(String propertyName)
	{
			return true;
	}	
}
