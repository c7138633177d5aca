/*
 * Builds a panel of text fields for the zip, Word and PDF extension lists held by
 * AbstractFileAdapterManager, and writes the edited text back through updateValues. The Word and
 * PDF rows are added only when the manager reports that those contents are read. updateValues,
 * getPropertyValue and isActionEnabled check the same flags, or a null field, before using those
 * rows. The Scriptable methods expose the fields under their label strings, so a script can focus,
 * read, type into and test them. The static action list behind this is rebuilt on demand.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SAEnterText;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileExtensionsOptionsFrame extends JPanel implements Scriptable {

    private JTextField zipFileExtensions;
    /**
     * These two fields stay null when the manager has reading of their contents turned off.
     */
    private JTextField wordDocumentExtensions;
    private JTextField pdfExtensions;

    public FileExtensionsOptionsFrame() {
        super(new GridBagLayout());

        ObjectAllocationMonitor.objectAllocated(getClass());
        setBorder(BorderFactory.createTitledBorder("File Extension Options"));
        // curRow counts grid rows and advances only after a row is added, so the hint label sits
        // directly under whichever rows were created.
        int curRow = 0;
        
        GUIUtil.addLabelToGridBag(this, "Zip File Extensions", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, .1));
	zipFileExtensions = new JTextField(AbstractFileAdapterManager.getZipFileExtensions());
        GUIUtil.addToGridBag(this, zipFileExtensions, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 1.0));
        
	if (AbstractFileAdapterManager.getReadWordContents()) {
	    GUIUtil.addLabelToGridBag(this, "Word Document Extensions", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, .1));
	    wordDocumentExtensions = new JTextField(AbstractFileAdapterManager.getWordDocumentExtensions());
	    GUIUtil.addToGridBag(this, wordDocumentExtensions, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 1.0));
	}
	
	if (AbstractFileAdapterManager.getReadPDFContents()) {
	    GUIUtil.addLabelToGridBag(this, "PDF Extensions", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, .1));
	    pdfExtensions = new JTextField(AbstractFileAdapterManager.getPDFExtensions());
	    GUIUtil.addToGridBag(this, pdfExtensions, 1, curRow++, GUIUtil.getResizeHorizontalConstraints(1, 1.0));
	}

	GUIUtil.addLabelToGridBag(this, "Extensions should be separated by semi-colons and should not include the period i.e. zip;jar;ear", 0, curRow++, GUIUtil.getResizeHorizontalConstraints(2, 1.0));
	
        // An empty label with resize-both constraints spanning two columns takes the remaining
        // space below the rows.
        GUIUtil.addLabelToGridBag(this, "", 0, curRow, GUIUtil.getResizeBothConstraints(2, 1));
    }

    public void finalize() throws Throwable {
        super.finalize();

        ObjectAllocationMonitor.objectDeallocated(getClass());
    }

    public void unload() {
    }

    /**
     * Copies the field text to the manager as typed, since validateControls always accepts. The
     * Word and PDF fields are written only under the same flags that caused the constructor to
     * create them.
     */
    public void updateValues() {
	AbstractFileAdapterManager.setZipFileExtensions(zipFileExtensions.getText());
	if (AbstractFileAdapterManager.getReadWordContents()) {
	    AbstractFileAdapterManager.setWordDocumentExtensions(wordDocumentExtensions.getText());
	}
	
	if (AbstractFileAdapterManager.getReadPDFContents()) {
	    AbstractFileAdapterManager.setPDFExtensions(pdfExtensions.getText());
	}
    }

    public boolean validateControls() {
        return true;
    }

    //Scripting
    private static WeakReference scriptActionsRef = null;

    /**
     * Builds the script actions: a focus change whose only target, 'Previous', maps to null;
     * enabled and property checks; and text entry for each field. All of them are keyed by the
     * same label strings that getControl and getPropertyValue accept.
     */
    protected static void initActions() {
        ArrayList scriptActions = new ArrayList();
        HashMap focusableComponents = new HashMap();
        focusableComponents.put("Previous", null);
        scriptActions.add(new SAChangeFocus(focusableComponents));

        scriptActions.add(new SACheckActionEnabled(new String[] {"Word Document Extensions",
	"PDF Extensions"}));

        scriptActions.add(new SACheckProperty(new String[] {"Word Document Extensions",
	"PDF Extensions",
	"Zip File Extensions"}));

        scriptActions.add(new SAEnterText("Word Document Extensions"));
        scriptActions.add(new SAEnterText("PDF Extensions"));
	scriptActions.add(new SAEnterText("Zip File Extensions"));

        scriptActionsRef = new WeakReference(scriptActions);
    }

    /**
     * The list is held only weakly, so it can be collected between calls, and even between
     * initActions and the get that follows it. The loop rebuilds until it obtains a live list, and
     * the returned strong reference then keeps that list alive.
     */
    public static ArrayList getStaticScriptActions() {
        ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList) scriptActionsRef.get();
        while (scriptActions == null) {
            initActions();
            scriptActions = (ArrayList) scriptActionsRef.get();
        }
        return scriptActions;
    }

    public static String getScriptableName() {
        return "File Extension Options";
    }

    /**
     * 'Previous' returns null to leave this panel; any other name keeps focus here.
     */
    public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
        if (changeName.equals("Previous"))
            return null;
        else
            return this;
    }

    public Scriptable showDialog(String dialogName, Class changeClass) {
        return this;
    }

    public Component getControl(String controlName) {
        if (controlName.equals("Word Document Extensions"))
            return wordDocumentExtensions;
	else if (controlName.equals("PDF Extensions"))
	    return pdfExtensions;
	else if (controlName.equals("Zip File Extensions"))
	    return zipFileExtensions;
        else
            return null;
    }

    /**
     * A Word or PDF field that was never created reads as empty text, and an unknown name gives
     * null.
     */
    public String getPropertyValue(String propertyName) {
        if (propertyName.equals("Word Document Extensions")) {
            if (wordDocumentExtensions == null)
                return "";
            return wordDocumentExtensions.getText();
        }
        else if (propertyName.equals("PDF Extensions")) {
	    if (pdfExtensions == null)
		return "";
	    return pdfExtensions.getText();
	}
        else if (propertyName.equals("Zip File Extensions"))
            return zipFileExtensions.getText();
        else
            return null;
    }

    public boolean isPropertyAString(String propertyName) {
        return true;
    }

    /**
     * The Word and PDF actions are enabled exactly when the manager reads those contents, which
     * matches whether their fields were built. Every other name is enabled.
     */
    public boolean isActionEnabled(String actionName) {
        if (actionName.equals("Word Document Extensions"))
            return AbstractFileAdapterManager.getReadWordContents();
	else if (actionName.equals("PDF Extensions"))
            return AbstractFileAdapterManager.getReadPDFContents();
        return true;
    }
}
