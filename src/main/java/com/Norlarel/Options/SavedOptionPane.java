/*
 * Shows a one-row Swing panel for picking, saving, saving under a new name, deleting and reloading
 * the named option sets of one type. The combo box is filled from SavedOptionManager's list for
 * that type. Its selection is pushed into an OptionDisplay, which also hands back the edited
 * values before a save. The buttons and the public methods share the private doSave, doSaveAs,
 * doDelete and doRefresh, and the public delete and save-as variants skip all prompts. The
 * dontUpdateDisplay flag keeps the combo's listener from overwriting the display while a save-as
 * selects the new entry, and unload detaches the listener and empties the list once the pane is
 * discarded.
 */
package com.Norlarel.Options;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SavedOptionPane extends JPanel
{
 
    /**
     * Holds the SavedOption objects for this pane's type; the selected item is the option every
     * save, delete and reload acts on.
     */
    private JComboBox savedOptions;
    /**
     * Key passed to SavedOptionManager to choose which list of saved options fills the combo box.
     */
    private String type = "";
    private OptionDisplay display;
    /**
     * Set only during doSaveAs so that selecting the new entry does not make the listener push it
     * to the display before the display's settings are copied into it.
     */
    private boolean dontUpdateDisplay = false;

    private static final boolean debugOptions = false;

    public SavedOption getCurrentOption()
    {
        return (SavedOption)savedOptions.getSelectedItem();
    }

    public SavedOptionPane(String type, OptionDisplay mydisplay)
    {
        super(new GridBagLayout());

        ObjectAllocationMonitor.objectAllocated(this.getClass());

        display = mydisplay;
        this.type = type;
        int curRow = 0;
        int curCol = 0;

        // JComboBox built from an array gets a DefaultComboBoxModel, which is what the cast in
        // unload relies on.
        savedOptions = new JComboBox(SavedOptionManager.getInstance().getSavedOptions(type).toArray());
        // Each user selection is forwarded to the display unless a save-as is in progress.
        savedOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                if (!dontUpdateDisplay) {
                    display.setSavedOption(getCurrentOption());
                }
            }
        });

        // The controls fill row 0 from left to right: label in column 0, combo in column 1 (the
        // only part that grows horizontally), then save, save as, delete and refresh in columns 2
        // to 5.
        GUIUtil.addLabelToGridBag(this, "Saved Options", curCol++, curRow, GUIUtil.getResizeNoneConstraints());
        GUIUtil.addToGridBag(this, savedOptions, curCol++, curRow, GUIUtil.getResizeHorizontalConstraints());

        // getResourceAsIcon returns null when the image is not found, which leaves the button
        // without an icon.
        JButton saveButton = new JButton(ResourceLoader.getInstance().getResourceAsIcon("Save.gif"));
        saveButton.setToolTipText("Save Options");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                doSave();
            }
        });
        GUIUtil.addToGridBag(this, saveButton, curCol++, curRow, GUIUtil.getResizeNoneConstraints());

        JButton saveAsButton = new JButton(ResourceLoader.getInstance().getResourceAsIcon("Save As.gif"));
        saveAsButton.setToolTipText("Save Options As");
        saveAsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                doSaveAs(null, true);
            }
        });
        GUIUtil.addToGridBag(this, saveAsButton, curCol++, curRow, GUIUtil.getResizeNoneConstraints());

        JButton deleteButton = new JButton(ResourceLoader.getInstance().getResourceAsIcon("Delete.gif"));
        deleteButton.setToolTipText("Delete Saved Options");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                doDelete(true);
            }
        });
        GUIUtil.addToGridBag(this, deleteButton, curCol++, curRow, GUIUtil.getResizeNoneConstraints());

        JButton refreshButton = new JButton(ResourceLoader.getInstance().getResourceAsIcon("Refresh.gif"));
        refreshButton.setToolTipText("Reload Current Option");
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                doRefresh();
            }
        });
        GUIUtil.addToGridBag(this, refreshButton, curCol++, curRow, GUIUtil.getResizeNoneConstraints());
    }

    /**
     * Pairs with the objectAllocated call in the constructor so the monitor's count drops when the
     * pane is collected.
     */
    public void finalize() throws Throwable {
        super.finalize();
        ObjectAllocationMonitor.objectDeallocated(this.getClass());
    }

    /**
     * unload() blows away references so that options window can be completely freed from memory.
     */
    public void unload()
    {
        display = null;
        // The listeners are removed before the model is cleared, so emptying the list cannot call
        // back into the display, which is null from here on; save, reload and selection changes
        // must not be used after unload.
        ActionListener[] actionListeners = savedOptions.getActionListeners();
        for (int i=0; i<actionListeners.length; i++) {
            savedOptions.removeActionListener(actionListeners[i]);
        }
        ((DefaultComboBoxModel)savedOptions.getModel()).removeAllElements();
    }

    /*
     * Update the list of saved options, removing any settings that are no longer available
     * Change the active options to be the same as the parameter.
     */
    public void updateCurrentSettings(SavedOption curOptions)
    {
        // Rebuilds the whole model from the manager's current list, so entries removed elsewhere
        // disappear and new ones appear.
        ArrayList currentOptions = SavedOptionManager.getInstance().getSavedOptions(type);
        savedOptions.setModel(new DefaultComboBoxModel(currentOptions.toArray()));
        setCurrentOption(curOptions);
    }

    public void setCurrentOption(SavedOption option)
    {
        if (option == null)
        {
            throw new NullPointerException("option cannot be null in SavedOptionPane.setCurrentOptionPane");
        }
        savedOptions.setSelectedItem(option);
        // The display is updated directly as well, so it follows the new option even if the
        // combo's listener does not fire.
        display.setSavedOption(option);
    }

    private void doRefresh()
    {
        // If reload throws IOException, the display and its saved state are left unchanged and the
        // error is shown and logged.
        SavedOption curOptions = (SavedOption)savedOptions.getSelectedItem();
        try
        {
            curOptions.reload();
            display.setSavedOption(curOptions);
            display.currentOptionSaved();
        }
        catch (IOException ioe)
        {
            ErrorUtils.showMessage("Unable to reload options due to exception " + StringUtils.lineSeparator + ioe.toString());
            zsLogger.writeError("SavedOptionPane.doRefresh", ioe);
        }
    }

    private void doSave()
    {
        // The display's edits must be copied into the option before save is called; otherwise the
        // stored file would keep the previous values.
        display.updateCurrentOptions();
        SavedOption curOptions = (SavedOption)savedOptions.getSelectedItem();
        curOptions.save();
        display.currentOptionSaved();
    }

    /**
     * @return true if options were saved properly, false otherwise
     */
    private boolean doSaveAs(String newName, boolean showPrompts)
    {
        boolean validName = false;
        // The loop repeats only when prompting: a rejected name is reset to null so the next pass
        // asks again, while without prompts each rejection returns false at once. A null name with
        // showPrompts false falls through to the cancel branch and returns false.
        while (!validName)
        {
            if ((newName == null) && showPrompts)
            {
                newName = JOptionPane.showInputDialog(this, "Please enter a name for the new set of saved options.");
            }
            if ((newName != null) && (newName.length() != 0))
            {
                // Rejects characters that are not allowed in file names; for example "a/b" or
                // "set?" fails here, while "Daily run" passes on to the uniqueness check.
                if ((newName.indexOf('\\') != -1) ||
                    (newName.indexOf('/') != -1)  ||
                    (newName.indexOf(':') != -1)  ||
                    (newName.indexOf('*') != -1)  ||
                    (newName.indexOf('?') != -1)  ||
                    (newName.indexOf('<') != -1)  ||
                    (newName.indexOf('>') != -1)  ||
                    (newName.indexOf('|') != -1))
                {
                    if (showPrompts)
                    {
                        ErrorUtils.showMessage("The name cannot contain any of the following characters:  \\/:*?<>|\n" +
                            "Please enter a new name.");
                        newName = null;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    if (!SavedOptionManager.getInstance().isUniqueName(newName))
                    {
                        if (showPrompts)
                        {
                            ErrorUtils.showMessage("A set of options already exists with that name, please select a unique name.");
                            newName = null;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        validName = true;
                    }
                }
            }
            else
            {
                // No name given, or the user pressed cancel
                return false;
            }
        }
        // The new option is created from the currently selected one; a null result means the
        // manager did not add it, and nothing in the pane changes.
        SavedOption newSavedOption = SavedOptionManager.getInstance().addSavedOption(newName, getCurrentOption());
        if (newSavedOption != null)
        {
            // The flag is raised before the new item is selected, so the selection event does not
            // load the new option's stored values over the user's unsaved edits.
            dontUpdateDisplay = true;
            savedOptions.addItem(newSavedOption);
            // The new item is appended at the end, so the last index selects it.
            savedOptions.setSelectedIndex(savedOptions.getItemCount() - 1);
            // Copies the display's current settings into the new option before it is written out,
            // then makes it the displayed and saved option.
            display.updateOptions(newSavedOption);
            newSavedOption.save();
            display.setSavedOption(newSavedOption);
            display.currentOptionSaved();
            dontUpdateDisplay = false;
            return true;
        }
        return false;
    }

    /**
     * @return false if only one saved option is left, true otherwise (also when the user
     * declines the confirmation).
     */
    private boolean doDelete(boolean showWarnings)
    {
        SavedOption curSavedOption = (SavedOption)savedOptions.getSelectedItem();
        // At least one option must always remain, so deleting the only entry is refused.
        if (savedOptions.getItemCount() == 1)
        {
            if (showWarnings)
            {
                ErrorUtils.showMessage("You cannot the last saved option.");
            }
            return false;
        }
        // result starts at 0, which is the value of JOptionPane.YES_OPTION, so when showWarnings
        // is false the delete goes ahead without a dialog.
        int result = 0;
        if (showWarnings)
        {
            result = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this set of saved options?", ErrorUtils.getTitle(), JOptionPane.YES_NO_OPTION);
        }
        if (result == JOptionPane.YES_OPTION)
        {
            // The option is removed from the manager and then from the combo, and the first
            // remaining entry becomes current and is shown in the display.
            SavedOptionManager.getInstance().removeSavedOption(curSavedOption);
            savedOptions.removeItem(curSavedOption);
            setCurrentOption((SavedOption)savedOptions.getItemAt(0));
        }
        return true;
    }

    public int getNumOptions()
    {
        return savedOptions.getItemCount();
    }

    public boolean setSavedOption(String curOptionName)
    {
        // Linear search by exact, case-sensitive name; selecting the match fires the combo's
        // listener, which loads it into the display.
        int optionsSize = savedOptions.getItemCount();
        SavedOption curOption = null;
        for (int i=0; i<optionsSize; i++)
        {
            curOption = (SavedOption)savedOptions.getItemAt(i);
            if (curOption.getName().equals(curOptionName))
            {
                savedOptions.setSelectedIndex(i);
                return true;
            }
        }
        // When no name matches, the current selection is kept and only a log line records the
        // miss.
        zsLogger.write("Could not find saved option with the name " + curOptionName + " in SavedOptionPane.setSavedOption");
        return false;
    }

    /*
     * This will return a statement similar to
     * <option1>;<option2>;<option3>
     */
    public String getAvailableOptions()
    {
        StringBuffer availableOptions = new StringBuffer();
        int optionsSize = savedOptions.getItemCount();
        SavedOption curOption = null;
        // Names are joined in list order with ';' between them, so entries A, B and C give "A;B;C"
        // and an empty list gives "".
        for (int i=0; i<optionsSize; i++)
        {
            curOption = (SavedOption)savedOptions.getItemAt(i);
            if (i != 0)
            {
                availableOptions.append(";");
            }
            availableOptions.append(curOption.getName());
        }
        return availableOptions.toString();
    }

    /**
     * Delete the currently selected option without asking the user.  This method returns
     * false if the option cannot be deleted because it is the last one, and true otherwise.
     * This method will block until the delete operation completes.
     */
    public boolean deleteCurrentOption()
    {
        // Passing false skips both the last-option message and the confirmation dialog, so the
        // delete happens whenever more than one option exists.
        return doDelete(false);
    }

    /**
     * Save the currently selected option with a new name without prompting the user.
     * This method will block until the operation is complete.
     * 
     * @param newName name must be a valid filename.  See doSaveAs for more details
     * @return true if the save was successful, false otherwise.  See doSaveAs for more details.
     */
    public boolean saveCurrentOptionAs(String newName)
    {
        return doSaveAs(newName, false);
    }

    /**
     * saveCurrentOption() saves the current option: the display's current settings are
     * stored in the selected option, which is then saved.
     * This method blocks until the save was finished.
     */

    public void saveCurrentOption()
    {
        doSave();
    }

    /**
     * Reload errors are reported through a message dialog and the log rather than thrown to the
     * caller.
     */
    public void reloadCurrentOption()
    {
        doRefresh();
    }

}
