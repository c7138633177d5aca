/*
 * Builds a Swing panel for editing duplicate hunt settings and keeps it in step with a named saved
 * option and with the hunt that will run. The constructor stacks three areas: a general panel
 * whose values live on the hunter pane, a SavedOptionPane for choosing and storing named options,
 * and tabs holding the grouping checkboxes and an AdvancedFileFilterOptionsFrame. setSavedOption
 * copies an option object into the controls, updateOptions copies the controls back, and
 * updateValues pushes the result to the DuplicateHunter and the pane. A shared changeMade flag is
 * set by checkbox actions, cleared when an option is loaded or saved, and read by isChanged and
 * getWarnings. The edition number decides which controls exist, and the remaining methods expose
 * controls and readable values by display name to the scripting layer.
 */
package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.CommonDialogs.AdvancedFileFilterOptionsFrame;
import com.Norlarel.DuplicateHunter.DuplicateHunter;
import com.Norlarel.DuplicateHunter.DuplicateHunterOptions;
import com.Norlarel.Options.OptionDisplay;
import com.Norlarel.Options.SADeleteSavedOption;
import com.Norlarel.Options.SAReloadOption;
import com.Norlarel.Options.SASaveOptions;
import com.Norlarel.Options.SASaveOptionsAs;
import com.Norlarel.Options.SASetActiveSavedOption;
import com.Norlarel.Options.SavedOption;
import com.Norlarel.Options.SavedOptionPane;
import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SAEnterText;
import com.Norlarel.Scripting.SASelectTab;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.SASetDropDownList;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.EnumeratedValue;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * GUI for performing setting/editing duplicate hunt options
 */
public class DuplicateHunterOptionsFrame extends JPanel implements OptionDisplay, Scriptable   {
    /**
     * Hunt whose options object seeds the checkboxes and the filter frame when they are built, and
     * which receives the edited options in updateValues.
     */
    private DuplicateHunter hunter;
    /**
     * Owner pane holding progressCalculationMethod, huntPriority and showDeletionMethodDetails.
     * The general panel reads its initial selections from these fields and updateValues writes
     * them back, so these settings are not part of the saved option.
     */
    private DuplicateHunterPane hunterPane;
    /**
     * This combo box and the priority combo below are created only when edition is at least 1.
     * Otherwise they stay null, which isActionEnabled reports and which updateValues avoids by
     * checking the edition first.
     */
    private JComboBox duplicateHuntEstimationMethod;
    private JComboBox duplicateHuntPriority;
    private JCheckBox showDeletionMethodDetails;
    /**
     * Keeps the list of named options and the current option object that updateOptions fills and
     * updateValues hands to the hunter.
     */
    private SavedOptionPane optionPane;
    private JTabbedPane duplicateHuntOptionsTabs;
    
    /**
     * Each grouping and search checkbox starts from the hunter's options and reports clicks to
     * changeListener. The path, timestamp, extension and zip boxes are created only when edition
     * is at least 1, so they stay null otherwise.
     */
    private JCheckBox groupByName;
    private JCheckBox groupBySize;
    private JCheckBox groupByCRC;
    private JCheckBox groupByDigest;
    private JCheckBox performBinaryCheck;
    private JCheckBox groupByPath;
    private JCheckBox groupByTime;
    private JCheckBox groupByExtension;
    private JCheckBox processSubFolders;
    private JCheckBox processZipFiles;
    private JCheckBox includeUniqueFilesInResults;
    
    /**
     * Filter tab editor. This frame reads the editor's public fields directly for scripting and
     * hands filter validation, loading and saving to it.
     */
    private AdvancedFileFilterOptionsFrame duplicateHuntFilterOptions;

    /**
     * Feature level. At 0 the panel has the basic control set; at 1 or more it adds the estimation
     * and priority combos and the path, extension, timestamp and zip checkboxes.
     */
    private int edition = 0;
    
    public DuplicateHunterOptionsFrame(DuplicateHunterPane _hunterPane, DuplicateHunter hunt, int _edition)    {
        super();
        
        // edition and hunterPane must be assigned before getGeneralOptionsPanel runs, because that
        // method branches on edition and reads its initial selections from the pane.
        edition = _edition;
        
        int curRow = 0;
        // Rows are filled top to bottom through curRow: general options at row 0, the saved option
        // chooser at row 1 and the tabs at row 2. Only the tabs are added with both-direction
        // resize constraints.
        setLayout(new GridBagLayout());
        hunter = hunt;
        hunterPane = _hunterPane;
        
        JPanel generalOptions = getGeneralOptionsPanel();
        GUIUtil.addToGridBag(this, generalOptions, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());
        
        // Registers this frame with the pane under the DuplicateHunt name. The frame in turn
        // forwards its save, reload, delete and selection requests to this pane.
        optionPane = new SavedOptionPane("DuplicateHunt", this);
        GUIUtil.addToGridBag(this, optionPane, 0, curRow++, GUIUtil.getResizeHorizontalConstraints());
        
        duplicateHuntOptionsTabs = new JTabbedPane();
        
        duplicateHuntOptionsTabs.addTab("Grouping Options", getGroupingOptionsPanel());
        
        // The filter editor works on the filter object inside the hunter's current options and
        // uses the same edition as this frame.
        duplicateHuntFilterOptions = new AdvancedFileFilterOptionsFrame(
                  hunt.getOptions().getFilter(), edition);
        duplicateHuntOptionsTabs.addTab("Filter Options", duplicateHuntFilterOptions);
        
        GUIUtil.addToGridBag(this, duplicateHuntOptionsTabs, 0, curRow++, GUIUtil.getResizeBothConstraints());
        
        // Runs only after every control exists, because setSavedOption and updateOptions
        // dereference the controls. It hands the hunter's current options to the saved option
        // pane.
        optionPane.updateCurrentSettings(hunt.getOptions());
        
        // Counts this instance with the allocation monitor; finalize reports the matching
        // deallocation.
        ObjectAllocationMonitor.objectAllocated(getClass());
    }
    
    /**
     * Pairs with the constructor's objectAllocated call, so the monitor's count drops when the
     * panel is garbage collected.
     */
    public void finalize() throws Throwable {
      super.finalize();
      ObjectAllocationMonitor.objectDeallocated(getClass());
    }
    
    /**
     * Builds the titled general options panel from the hunter pane's current settings. Rows are
     * numbered as they are added. With edition 1 the estimation combo takes row 0, the priority
     * combo row 1 and the deletion details checkbox row 2; with edition 0 the checkbox moves up to
     * row 0. None of these controls is wired to changeListener, so editing them does not mark the
     * saved option as changed.
     */
    public JPanel getGeneralOptionsPanel()  {
        JPanel generalOptions = new JPanel(new GridBagLayout());
        generalOptions.setBorder(BorderFactory.createTitledBorder("General Duplicate Hunt Options"));
        
        int curRow = 0;
        
        if (edition >= 1) {
            GUIUtil.addLabelToGridBag(generalOptions, "Remaining Time Estimation", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
            duplicateHuntEstimationMethod = new JComboBox();
            // Each item carries the integer stored in progressCalculationMethod: 0 to count files
            // before the hunt, 1 to count them during it and 2 for no estimate. updateValues
            // writes back the value of whichever item is selected.
            EnumeratedValue estimateBeforeDuplicateHunt = new EnumeratedValue("Calculate Number of Files to Search Before starting duplicate hunt.", 0);
            duplicateHuntEstimationMethod.addItem(estimateBeforeDuplicateHunt);
            EnumeratedValue estimateDuringDuplicateHunt = new EnumeratedValue("Calculate Number of Files to Search during duplicate hunt.", 1);
            duplicateHuntEstimationMethod.addItem(estimateDuringDuplicateHunt);
            EnumeratedValue estimateNone = new EnumeratedValue("Do not estimate time remaining.", 2);
            duplicateHuntEstimationMethod.addItem(estimateNone);
            GUIUtil.addToGridBag(generalOptions, duplicateHuntEstimationMethod, 1, curRow, GUIUtil.getResizeHorizontalConstraints());
            
            // Any method value other than 0 or 1 selects the no-estimate entry. An unexpected
            // value such as 5 is shown as "Do not estimate" and is saved back as 2 by
            // updateValues.
            if (hunterPane.progressCalculationMethod == 0)  {
                duplicateHuntEstimationMethod.setSelectedItem(estimateBeforeDuplicateHunt);
            }   else if (hunterPane.progressCalculationMethod == 1) {
                duplicateHuntEstimationMethod.setSelectedItem(estimateDuringDuplicateHunt);
            }   else    {
                duplicateHuntEstimationMethod.setSelectedItem(estimateNone);
            }
            
            ++curRow;
        }
        
        if (edition >= 1)   {
            GUIUtil.addLabelToGridBag(generalOptions, "Duplicate Hunt Priority", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, 0.1));
            duplicateHuntPriority = new JComboBox();
            
            // The items carry Java thread priorities: MAX_PRIORITY is 10, NORM_PRIORITY is 5 and
            // MIN_PRIORITY is 1. updateValues copies the selected number into huntPriority.
            EnumeratedValue  highPriority = new EnumeratedValue("High", Thread.MAX_PRIORITY);
            duplicateHuntPriority.addItem(highPriority);
            EnumeratedValue  normPriority = new EnumeratedValue("Normal", Thread.NORM_PRIORITY);
            duplicateHuntPriority.addItem(normPriority);
            EnumeratedValue  lowPriority = new EnumeratedValue("Low", Thread.MIN_PRIORITY);
            duplicateHuntPriority.addItem(lowPriority);
            
            GUIUtil.addToGridBag(generalOptions, duplicateHuntPriority, 1, curRow, GUIUtil.getResizeHorizontalConstraints());
            // Only an exact 10 or 5 selects High or Normal. Any other stored priority, for example
            // 7, selects Low and becomes 1 after the next updateValues.
            if (hunterPane.huntPriority == Thread.MAX_PRIORITY) {
                duplicateHuntPriority.setSelectedItem(highPriority);
            }   else if (hunterPane.huntPriority == Thread.NORM_PRIORITY)   {
                duplicateHuntPriority.setSelectedItem(normPriority);
            }   else {
                duplicateHuntPriority.setSelectedItem(lowPriority);
            }
            ++curRow;
        }
        
        // Present in every edition, and seeded from the pane's flag rather than from the saved
        // option.
        showDeletionMethodDetails = new JCheckBox("Show Deletion Method Details");
        GUIUtil.addToGridBag(generalOptions, showDeletionMethodDetails, 0, curRow, GUIUtil.getResizeHorizontalConstraints(2, 1.0));
        showDeletionMethodDetails.setSelected(hunterPane.showDeletionMethodDetails);
        ++curRow;
        
        return generalOptions;
    }
    
    /**
     * Marks the frame as edited on any action or document event. The grouping checkboxes register
     * it as their action listener, and setSavedOption and currentOptionSaved clear the flag it
     * sets.
     */
    private class ChangeMadeListener implements ActionListener, DocumentListener    {
        public void actionPerformed(ActionEvent ae)  {
            changeMade = true;
        }
        public void changedUpdate(DocumentEvent e)   {
            changeMade = true;
        }
        public void insertUpdate(DocumentEvent e)   {
            changeMade = true;
        }
        public void removeUpdate(DocumentEvent e)   {
            changeMade = true;
        }
    }
    
    /**
     * One shared instance serves every checkbox, and all of them write the enclosing frame's
     * changeMade field. Field initializers run before the constructor body, so the listener
     * already exists when getGroupingOptionsPanel attaches it.
     */
    private ChangeMadeListener changeListener = new ChangeMadeListener();
    /**
     * True from the first recorded edit until the next load or save of an option.
     */
    private boolean changeMade = false;

    public boolean isChanged()  {
        return changeMade;
    }
    
    /**
     * When there are unsaved edits, appends one line to warnings and returns false. Otherwise
     * leaves the buffer untouched and returns true.
     */
    protected boolean getWarnings(StringBuffer warnings) {
        if (changeMade) {
            warnings.append("The current duplicate hunt options have been changed and not saved." + StringUtils.lineSeparator);
            return false;
        }
        return true;
    }
    
    /**
     * Lays the grouping checkboxes out in rows, resetting curCol to 0 for each new row. Name and
     * size go in row 0; checksum, digest and binary check in row 1; path, extension and timestamp
     * in row 2; then sub folders, zip files and unique files in row 3. Row 2 is still counted at
     * edition 0 and stays empty. In that edition the unique files box sits in column 1 instead of
     * column 2, because the zip box is missing.
     */
    public JPanel getGroupingOptionsPanel()  {
        JPanel optionsPanel = new JPanel(new GridBagLayout());
        
        int curCol = 0;
        int curOptionsRow = 0;
        // Initial states come straight from the hunter's options, not from the saved option pane.
        groupByName = new JCheckBox("Group by Name", hunter.getOptions().getGroupByName());
        groupByName.setToolTipText("This option will cause two files to be marked as duplicates if they have the same name (including extension).");
        groupByName.addActionListener(changeListener);
        GUIUtil.addToGridBag(optionsPanel, groupByName, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        
        groupBySize = new JCheckBox("Group by Size", hunter.getOptions().getGroupBySize());
        groupBySize.setToolTipText("This option will cause two files to be marked as duplicates if they have the files are exactly the same size (in bytes).");
        groupBySize.addActionListener(changeListener);
        GUIUtil.addToGridBag(optionsPanel, groupBySize, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        
        curCol = 0;
        ++curOptionsRow;
        
        groupByCRC = new JCheckBox("Group by Checksum", hunter.getOptions().getGroupByCRC());
        groupByCRC.setToolTipText("This option will cause two files to be marked as duplicates if they have the files have the same checksum (a method of comparing the contents of files which is faster than digests).");
        groupByCRC.addActionListener(changeListener);
        GUIUtil.addToGridBag(optionsPanel, groupByCRC, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        
        groupByDigest = new JCheckBox("Group by Digest", hunter.getOptions().getGroupByDigest());
        groupByDigest.setToolTipText("This option will cause two files to be marked as duplicates if they have the files have the same digest (a method of comparing the contents of files which is more accurate than checksums).");
        groupByDigest.addActionListener(changeListener);
        GUIUtil.addToGridBag(optionsPanel, groupByDigest, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        
        performBinaryCheck = new JCheckBox("Perform Binary Check", hunter.getOptions().getPerformBinaryCheck());
        performBinaryCheck.setToolTipText("This option will cause zsDuplicateHunter to perform a true binary comparison of files before adding them to a group.");
        performBinaryCheck.addActionListener(changeListener);
        GUIUtil.addToGridBag(optionsPanel, performBinaryCheck, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        
        curCol = 0;
        ++curOptionsRow;
        
        if (edition >= 1)  {
            groupByPath = new JCheckBox("Group by Path", hunter.getOptions().getGroupByPath());
            groupByPath.addActionListener(changeListener);
            groupByPath.setToolTipText("This option will cause two files to be marked as duplicates if the files are located in the same directory.");
            GUIUtil.addToGridBag(optionsPanel, groupByPath, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
            
            groupByExtension = new JCheckBox("Group by Extension", hunter.getOptions().getGroupByExtension());
            groupByExtension.setToolTipText("This option will cause two files to be marked as duplicates if they have the same extension (an indicator of the type of file).");
            groupByExtension.addActionListener(changeListener);
            GUIUtil.addToGridBag(optionsPanel, groupByExtension, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
            
            groupByTime = new JCheckBox("Group by Timestamp", hunter.getOptions().getGroupByTime());
            groupByTime.setToolTipText("This option will cause two files to be marked as duplicates if they were last modified at the same time.");
            groupByTime.addActionListener(changeListener);
            GUIUtil.addToGridBag(optionsPanel, groupByTime, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        }
        
        curCol = 0;
        ++curOptionsRow;
        
        processSubFolders = new JCheckBox("Search Sub Folders", hunter.getOptions().getProcessSubFolders());
        processSubFolders.setToolTipText("This option will cause zsDuplicateHunter to search folders within the folder you have selected.");
        processSubFolders.addActionListener(changeListener);
        GUIUtil.addToGridBag(optionsPanel, processSubFolders, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        
        if (edition >= 1) {
            processZipFiles = new JCheckBox("Search Zip Files", hunter.getOptions().getProcessZipFiles());
            processZipFiles.setToolTipText("This option will cause zsDuplicateHunter to search individual files within zip files that are in the folder you have selected.");
            processZipFiles.addActionListener(changeListener);
            GUIUtil.addToGridBag(optionsPanel, processZipFiles, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        }
        
        includeUniqueFilesInResults = new JCheckBox("Include Unique Files In Results", hunter.getOptions().getIncludeUniqueFilesInResults());
        includeUniqueFilesInResults.setToolTipText("This option will cause zsDuplicateHunter to include unique files in the results.  Turning this option off helps to save memory and makes the results display faster.");
        includeUniqueFilesInResults.addActionListener(changeListener);
        GUIUtil.addToGridBag(optionsPanel, includeUniqueFilesInResults, curCol++, curOptionsRow, GUIUtil.getResizeHorizontalConstraints());
        
        // The filler label goes one row below the last checkboxes, which is row 4 in every
        // edition.
        ++curOptionsRow;
        
        // Add label to force resizing
        GUIUtil.addLabelToGridBag(optionsPanel, "", 0, curOptionsRow, GUIUtil.getResizeBothConstraints(4, 1));
        
        return optionsPanel;
    }
      
    /**
     * Commits the edits. updateCurrentOptions first writes the controls into the pane's current
     * option, and only then is that same object given to the hunter, so the order of these two
     * calls matters. The combo values are read only when edition is at least 1, because the combos
     * are null otherwise; the deletion details flag is copied in every edition.
     */
    public void updateValues()    {
        // Update Duplicate Hunter Options
        updateCurrentOptions();
        hunter.setOptions((DuplicateHunterOptions)optionPane.getCurrentOption());
        
        if (edition >= 1)   {
            hunterPane.progressCalculationMethod = ((EnumeratedValue)duplicateHuntEstimationMethod.getSelectedItem()).getValue();
            hunterPane.huntPriority = ((EnumeratedValue)duplicateHuntPriority.getSelectedItem()).getValue();
        }
        hunterPane.showDeletionMethodDetails = showDeletionMethodDetails.isSelected();
    }
    
    /**
     * Only the filter tab needs validation, since checkboxes cannot hold invalid input. The filter
     * frame appends any errors, and its result is returned unchanged.
     */
    public boolean validateControls(StringBuffer errors)    {
        return duplicateHuntFilterOptions.validateControls(errors);
    }
    
    /**
     * Loads an option object into the controls. A null argument raises the explicit
     * NullPointerException, and an argument that is not a DuplicateHunterOptions fails the cast
     * with ClassCastException. Edition-only checkboxes are skipped when they do not exist. The
     * flag is cleared last, so the option just shown counts as unchanged.
     */
    public void setSavedOption(SavedOption curOptions)  {
        if (curOptions == null) throw new NullPointerException("curOptions cannot be null in DuplicateHunterOptionsFrame:SavedOption");
        DuplicateHunterOptions options = (DuplicateHunterOptions)curOptions;
        groupByName.setSelected(options.getGroupByName());
        groupBySize.setSelected(options.getGroupBySize());
        groupByCRC.setSelected(options.getGroupByCRC());
        groupByDigest.setSelected(options.getGroupByDigest());
        if (edition >= 1) {
            groupByPath.setSelected(options.getGroupByPath());
            groupByExtension.setSelected(options.getGroupByExtension());
            groupByTime.setSelected(options.getGroupByTime());
            processZipFiles.setSelected(options.getProcessZipFiles());
        }
        processSubFolders.setSelected(options.getProcessSubFolders());
        includeUniqueFilesInResults.setSelected(options.getIncludeUniqueFilesInResults());
        performBinaryCheck.setSelected(options.getPerformBinaryCheck());
        
        duplicateHuntFilterOptions.setFilter(options.getFilter());
        
        changeMade = false;
    }
    
    /**
     * Selects a stored option by name through the pane and returns the pane's result.
     */
    public boolean setSavedOption(String curOptionName)  {
        return optionPane.setSavedOption(curOptionName);
    }
    
    /**
     * Writes the controls into the pane's current option object, changing it in place.
     */
    public void updateCurrentOptions() {
        updateOptions(optionPane.getCurrentOption());
    }
    
    /**
     * Copies every control into the given options object, changing it rather than building a new
     * one. At edition 0 the time, extension, path and zip flags are forced to false, so an option
     * loaded with any of them on loses them when saved from this frame. The filter frame writes
     * its own fields into the option's filter.
     */
    public void updateOptions(SavedOption curOptions)   {
        DuplicateHunterOptions options = (DuplicateHunterOptions)curOptions;
        options.setGroupByName(groupByName.isSelected());
        options.setGroupByCRC(groupByCRC.isSelected());
        options.setGroupByDigest(groupByDigest.isSelected());
        options.setGroupBySize(groupBySize.isSelected());
        if (edition >= 1)   {
            options.setGroupByTime(groupByTime.isSelected());
            options.setGroupByExtension(groupByExtension.isSelected());
            options.setGroupByPath(groupByPath.isSelected());
            options.setProcessZipFiles(processZipFiles.isSelected());
        }   else    {
            options.setGroupByTime(false);
            options.setGroupByExtension(false);
            options.setGroupByPath(false);
            options.setProcessZipFiles(false);
        }
        options.setProcessSubFolders(processSubFolders.isSelected());
        options.setIncludeUniqueFilesInResults(includeUniqueFilesInResults.isSelected());
        options.setPerformBinaryCheck(performBinaryCheck.isSelected());
        
        duplicateHuntFilterOptions.updateValues(options.getFilter());
    }
    
    /**
     * This method and the next three forward delete, save, reload and save-as requests to the
     * saved option pane and return its results.
     */
    public boolean deleteCurrentOption()  {
        return optionPane.deleteCurrentOption();
    }

    public void saveCurrentOption()  {
        optionPane.saveCurrentOption();
    }
    
    public void reloadCurrentOption()  {
        optionPane.reloadCurrentOption();
    }

    /**
     * Clears the edit flag once the current option has been stored.
     */
    public void currentOptionSaved()  {
        changeMade = false;
    }
    
    public boolean saveCurrentOptionAs(String newName)  {
        return optionPane.saveCurrentOptionAs(newName);
    }
    
    /**
     * Holds the class-wide list of script actions weakly, so the garbage collector may drop it
     * while no caller keeps it; getStaticScriptActions rebuilds it on demand.
     */
    private static WeakReference scriptActionsRef = null;
    
    /**
     * Builds the script actions that describe this panel to the scripting layer. The names given
     * to the actions are the keys that getControl, getPropertyValue and isActionEnabled compare
     * against. The drop-down choices repeat the combo labels, such as the three estimation texts
     * built in getGeneralOptionsPanel.
     */
    protected static void initActions() {
        
        ArrayList scriptActions = new ArrayList();
        
        HashMap focusableComponents = new HashMap();
        // "Previous" maps to no component, and getFocusChangeComponent answers null for that name.
        focusableComponents.put("Previous", null);
        scriptActions.add(new SAChangeFocus(focusableComponents));
        
        // Names whose availability is checked through isActionEnabled. They include controls that
        // may be null depending on the edition.
        scriptActions.add(new SACheckActionEnabled(new String[] {
            "Perform Binary Check",
            "Group by Path",
            "Group by Extension",
            "Group by Timestamp",
            "Search Zip Files",
            "Ignore System Files",
            "Ignore Shortcuts",
            "Size Filter Criteria 1",
            "Size Filter Criteria 2",
            "Time Filter Type",
            "Time Filter Criteria 1",
            "Time Filter Criteria 2",
            "Use Regular Expressions",
            "Remaining Time Estimation",
            "Duplicate Hunt Priority"
        }));
        
        // Names that can be read through getPropertyValue; each value comes back as a string.
        scriptActions.add(new SACheckProperty(new String[] {
            "Available Options",
            "Current Tab",
            "Duplicate Hunt Priority",
            "Filter Scope",
            "Filter Action",
            "Filter Part",
            "Filter Criteria",
            "Group by Name",
            "Group by Size",
            "Group by Checksum",
            "Group by Digest",
            "Include Unique Files in Results",
            "Group by Path",
            "Group by Extension",
            "Group by Timestamp",
            "Number of Options",
            "Perform Binary Check",
            "Remaining Time Estimation",
            "Search Zip Files",
            "Search Sub Folders",
            "Selected Options",
            "Show Deletion Method Details",
            "Size Filter Type",
            "Size Filter Criteria 1",
            "Size Filter Criteria Units",
            "Size Filter Criteria 2",
            "Time Filter Type",
            "Time Filter Criteria 1",
            "Time Filter Criteria 2",
            "Use Regular Expressions",
            "Ignore Hidden Files",
            "Ignore System Files",
            "Ignore Shortcuts/Aliases"
        }));
        
        scriptActions.add(new SADeleteSavedOption());
        scriptActions.add(new SAEnterText("Filter Criteria"));
        scriptActions.add(new SAEnterText("Size Filter Criteria 1"));
        scriptActions.add(new SAEnterText("Size Filter Criteria 2"));
        scriptActions.add(new SAEnterText("Time Filter Criteria 1"));
        scriptActions.add(new SAEnterText("Time Filter Criteria 2"));
        scriptActions.add(new SAReloadOption());
        scriptActions.add(new SASaveOptions());
        scriptActions.add(new SASaveOptionsAs());
        scriptActions.add(new SASelectTab(new String[] {
            "Options Group"
        }));
        
        scriptActions.add(new SASetActiveSavedOption());
        // Checkbox names accepted by the scripting layer, each resolved to a component by
        // getControl.
        scriptActions.add(new SASetCheckbox(new String[] {
            "Group by Name",
            "Group by Size",
            "Group by Checksum",
            "Group by Digest",
            "Group by Path",
            "Group by Extension",
            "Group by Timestamp",
            "Ignore Hidden Files",
            "Ignore System Files",
            "Ignore Shortcuts/Aliases",
            "Include Unique Files In Results",
            "Perform Binary Check",
            "Search Sub Folders",
            "Search Zip Files"
        }));
        
        scriptActions.add(new SASetDropDownList("Duplicate Hunt Priority",
        new String[] {
            "High",
            "Normal",
            "Low"
        }));
        scriptActions.add(new SASetDropDownList("Filter Scope",
        new String[] {
            "Files",
            "Files and Folders",
            "Folders"
        }));
        scriptActions.add(new SASetDropDownList("Filter Action",
        new String[] {
            "Include Matches",
            "Exclude Matches"
        }));
        
        scriptActions.add(new SASetDropDownList("Filter Part",
        new String[] {
            "Filter Name Only",
            "Filter Full Path"
        }));
        
        // Display combobox items for duplicateHuntEstimationMethod
        scriptActions.add(new SASetDropDownList("Remaining Time Estimation",
        new String[] {
            "Calculate Number of Files to Search Before starting duplicate hunt.",
            "Calculate Number of Files to Search during duplicate hunt.",
            "Do not estimate time remaining."
        }));
        
        scriptActions.add(new SASetDropDownList("Size Filter Type",
        new String[] {
            "Anything",
            "Less than",
            "Less than or equal to",
            "Between",
            "Greater than",
            "Greater than or equal to"
        }));

        scriptActions.add(new SASetDropDownList("Size Filter Criteria Units",
        new String[] {
            "bytes",
            "KB",
            "MB",
            "GB"
        }));

        scriptActions.add(new SASetDropDownList("Time Filter Type",
        new String[] {
            "Anything",
            "Earlier than",
            "Earlier than or equal to",
            "Between",
            "Later than",
            "Later than or equal to"
        }));
        
        
        // Only the weak reference outlives this method, so once it returns the list can be reached
        // only through scriptActionsRef until some caller holds it.
        scriptActionsRef = new WeakReference(scriptActions);
    }
    
    /**
     * Returns the cached list or rebuilds it. The loop is needed because the new list is only
     * weakly reachable between initActions returning and the get call. A collection in that gap
     * yields null and triggers another rebuild.
     */
    public static ArrayList getStaticScriptActions()  {
        ArrayList actions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
        while (actions == null) {
            initActions();
            actions = (ArrayList)scriptActionsRef.get();
        }
        
        return actions;
    }
    
    /**
     * Display name under which the scripting layer knows this panel.
     */
    public static String getScriptableName()   {
        return "Duplicate Hunt Options";
    }
    
    /**
     * Maps a script control name to its Swing component through a chain of exact, case-sensitive
     * comparisons. Unknown names give null. Names of edition-only controls also give null at
     * edition 0, because those fields were never set. Filter names return the filter frame's
     * fields directly.
     */
    public Component getControl(String controlName) {
        if (controlName.equals("Group by Name")) return groupByName;
        if (controlName.equals("Group by Size")) return groupBySize;
        if (controlName.equals("Group by Checksum")) return groupByCRC;
        if (controlName.equals("Group by Digest")) return groupByDigest;
        if (controlName.equals("Group by Path")) return groupByPath;
        if (controlName.equals("Group by Extension")) return groupByExtension;
        if (controlName.equals("Group by Timestamp")) return groupByTime;
        if (controlName.equals("Ignore Hidden Files")) return duplicateHuntFilterOptions.ignoreHiddenFiles;
        if (controlName.equals("Ignore System Files")) return duplicateHuntFilterOptions.ignoreSystemFiles;
        if (controlName.equals("Ignore Shortcuts/Aliases")) return duplicateHuntFilterOptions.ignoreAliases;
        if (controlName.equals("Include Unique Files In Results")) return includeUniqueFilesInResults;
        if (controlName.equals("Perform Binary Check")) return performBinaryCheck;
        if (controlName.equals("Search Sub Folders")) return processSubFolders;
        if (controlName.equals("Search Zip Files")) return processZipFiles;
        if (controlName.equals("Filter Scope")) return duplicateHuntFilterOptions.filterScope;
        if (controlName.equals("Filter Action")) return duplicateHuntFilterOptions.filterType;
        if (controlName.equals("Filter Part")) return duplicateHuntFilterOptions.filterNameOnly;
        if (controlName.equals("Filter Criteria")) return duplicateHuntFilterOptions.filterText;
        if (controlName.equals("Size Filter Type")) return duplicateHuntFilterOptions.filterSizeType;
        if (controlName.equals("Size Filter Criteria 1")) return duplicateHuntFilterOptions.filterSize1;
        if (controlName.equals("Size Filter Criteria Units")) return duplicateHuntFilterOptions.filterSizeUnits;
        if (controlName.equals("Size Filter Criteria 2")) return duplicateHuntFilterOptions.filterSize2;
        if (controlName.equals("Time Filter Type")) return duplicateHuntFilterOptions.filterTimeType;
        if (controlName.equals("Time Filter Criteria 1")) return duplicateHuntFilterOptions.filterTime1;
        if (controlName.equals("Time Filter Criteria 2")) return duplicateHuntFilterOptions.filterTime2;
        if (controlName.equals("Options Group")) return duplicateHuntOptionsTabs;
        if (controlName.equals("Remaining Time Estimation")) return duplicateHuntEstimationMethod;
        if (controlName.equals("Duplicate Hunt Priority")) return duplicateHuntPriority;
        if (controlName.equals("Show Deletion Method Details")) return showDeletionMethodDetails;
        return null;
    }
    
    /**
     * "Previous" yields null, matching the null entry registered in initActions; any other name
     * keeps focus on this frame.
     */
    public Scriptable getFocusChangeComponent(String changeName, Class changeClass)    {
        if (changeName.equals("Previous"))    {
            return null;
        }
        return this;
    }
    
    /**
     * Every dialog request resolves to this frame itself.
     */
    public Scriptable showDialog(String dialogName, Class changeClass)   {
        return this;
    }
    
    /**
     * Reads a property by exact name and renders it as text. Checkboxes give "true" or "false"
     * through Boolean.toString, combos give their selected item's toString, text fields give their
     * contents, and "Number of Options" gives a decimal count. "Current Tab" returns the selected
     * tab's title, either "Grouping Options" or "Filter Options". Unknown names return null.
     */
    public String getPropertyValue(String propertyName)   {
        if (propertyName.equals("Available Options")) return optionPane.getAvailableOptions();
        if (propertyName.equals("Current Tab")) return duplicateHuntOptionsTabs.getTitleAt(duplicateHuntOptionsTabs.getSelectedIndex());
        if (propertyName.equals("Filter Scope")) return duplicateHuntFilterOptions.filterScope.getSelectedItem().toString();
        if (propertyName.equals("Filter Action")) return duplicateHuntFilterOptions.filterType.getSelectedItem().toString();
        if (propertyName.equals("Filter Part")) return duplicateHuntFilterOptions.filterNameOnly.getSelectedItem().toString();
        if (propertyName.equals("Filter Criteria")) return duplicateHuntFilterOptions.filterText.getText();
        if (propertyName.equals("Group by Name")) return Boolean.toString(groupByName.isSelected());
        if (propertyName.equals("Group by Size")) return Boolean.toString(groupBySize.isSelected());
        if (propertyName.equals("Group by Checksum")) return Boolean.toString(groupByCRC.isSelected());
        if (propertyName.equals("Group by Digest")) return Boolean.toString(groupByDigest.isSelected());
        if (propertyName.equals("Include Unique Files in Results")) return Boolean.toString(includeUniqueFilesInResults.isSelected());
        if (propertyName.equals("Group by Path")) return Boolean.toString(groupByPath.isSelected());
        if (propertyName.equals("Group by Extension")) return Boolean.toString(groupByExtension.isSelected());
        if (propertyName.equals("Group by Timestamp")) return Boolean.toString(groupByTime.isSelected());
        if (propertyName.equals("Ignore Hidden Files")) return Boolean.toString(duplicateHuntFilterOptions.ignoreHiddenFiles.isSelected());
        if (propertyName.equals("Ignore System Files")) return Boolean.toString(duplicateHuntFilterOptions.ignoreSystemFiles.isSelected());
        if (propertyName.equals("Ignore Shortcuts/Aliases")) return Boolean.toString(duplicateHuntFilterOptions.ignoreAliases.isSelected());
        if (propertyName.equals("Number of Options")) return Integer.toString(optionPane.getNumOptions());
        if (propertyName.equals("Perform Binary Check")) return Boolean.toString(performBinaryCheck.isSelected());
        if (propertyName.equals("Search Zip Files")) return Boolean.toString(processZipFiles.isSelected());
        if (propertyName.equals("Search Sub Folders")) return Boolean.toString(processSubFolders.isSelected());
        if (propertyName.equals("Selected Options")) return optionPane.getCurrentOption().toString();
        if (propertyName.equals("Size Filter Type")) return duplicateHuntFilterOptions.filterSizeType.getSelectedItem().toString();
        if (propertyName.equals("Size Filter Criteria 1")) return duplicateHuntFilterOptions.filterSize1.getText();
        if (propertyName.equals("Size Filter Criteria Units")) return duplicateHuntFilterOptions.filterSizeUnits.getSelectedItem().toString();
        if (propertyName.equals("Size Filter Criteria 2")) return duplicateHuntFilterOptions.filterSize2.getText();
        if (propertyName.equals("Time Filter Type")) return duplicateHuntFilterOptions.filterTimeType.getSelectedItem().toString();
        if (propertyName.equals("Time Filter Criteria 1")) return duplicateHuntFilterOptions.filterTime1.getText();
        if (propertyName.equals("Time Filter Criteria 2")) return duplicateHuntFilterOptions.filterTime2.getText();
        if (propertyName.equals("Use Regular Expressions")) return Boolean.toString(duplicateHuntFilterOptions.filterWithRegularExpressions.isSelected());
        if (propertyName.equals("Remaining Time Estimation")) return ((EnumeratedValue)duplicateHuntEstimationMethod.getSelectedItem()).toString();
        if (propertyName.equals("Duplicate Hunt Priority")) return ((EnumeratedValue)duplicateHuntPriority.getSelectedItem()).toString();
        if (propertyName.equals("Show Deletion Method Details")) return Boolean.toString(showDeletionMethodDetails.isSelected());
        return null;
    }
    
    /**
     * Only the two size criteria are reported as non-string values; every other name, including
     * unknown ones, counts as a string.
     */
    public boolean isPropertyAString(String propertyName)	{
        if (propertyName.equals("Size Filter Criteria 1")) return false;
        if (propertyName.equals("Size Filter Criteria 2")) return false;
        return true;
    }
    
    /**
     * An action is enabled exactly when its control exists, so edition-only controls report false
     * at edition 0. Names not listed here, including unknown ones, report true.
     */
    public boolean isActionEnabled(String actionName)	{
        if (actionName.equals("Perform Binary Check")) return performBinaryCheck != null;
        if (actionName.equals("Group by Path")) return groupByPath != null;
        if (actionName.equals("Group by Extension")) return groupByExtension != null;
        if (actionName.equals("Group by Timestamp")) return groupByTime != null;
        if (actionName.equals("Search Zip Files")) return processZipFiles != null;
        if (actionName.equals("Ignore System Files")) return duplicateHuntFilterOptions.ignoreSystemFiles != null;
        if (actionName.equals("Ignore Shortcuts")) return duplicateHuntFilterOptions.ignoreAliases != null;
        if (actionName.equals("Size Filter Criteria 1")) return duplicateHuntFilterOptions.filterSize1 != null;
        if (actionName.equals("Size Filter Criteria 2")) return duplicateHuntFilterOptions.filterSize2 != null;
        if (actionName.equals("Time Filter Type")) return duplicateHuntFilterOptions.filterTimeType != null;
        if (actionName.equals("Time Filter Criteria 1")) return duplicateHuntFilterOptions.filterTime1 != null;
        if (actionName.equals("Time Filter Criteria 2")) return duplicateHuntFilterOptions.filterTime2 != null;
        if (actionName.equals("Use Regular Expressions")) return duplicateHuntFilterOptions.filterWithRegularExpressions != null;
        if (actionName.equals("Remaining Time Estimation")) return duplicateHuntEstimationMethod != null;
        if (actionName.equals("Duplicate Hunt Priority")) return duplicateHuntPriority != null;
        return true;
    }
}
