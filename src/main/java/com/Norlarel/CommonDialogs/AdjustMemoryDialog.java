/*
 * A modal Ok/Cancel dialog that lets the user pick a maximum heap size from a drop-down list and
 * stores it as a -Xmx option in the launcher's configuration. On Windows and Linux the option
 * lives in a .vmoptions file named after the program's short name in the application directory. On
 * other platforms it lives in an Info.plist two directories above that, on the line after the
 * VMOptions key. Building the contents reads the current limit from that file, falling back to the
 * runtime's maximum memory, and preselects a matching entry; updateObjects writes the chosen value
 * back the same way. The scripting methods expose the combo box under the label "Maximum Memory to
 * Allocate" and cache their action list behind a weak reference.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.SASetDropDownList;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.EnumeratedValue;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.StringList;
import com.Norlarel.Util.SystemUtil;
import com.Norlarel.Util.zsLogger;

import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A dialog for adjusting the amount of maximum memory used by the program.
 * <br> Right now this just adjusts the -Xmx parameter in the config file.
 *
 */
public class AdjustMemoryDialog extends GenericDialog implements Scriptable, Closeable {

	/**
	 * Holds EnumeratedValue entries whose numeric value is in megabytes. It is created in
	 * getContentComponent and is null until then, yet updateObjects and the scripting methods read
	 * it.
	 */
	private JComboBox maxMemory;
	
	/**
	 * Create a new AdjustMemoryDialog with the given JDialog owner
	 */
	public AdjustMemoryDialog(JDialog owner){
		super(owner, "Adjust Available Memory", 0);
		init();
	}

	/**
	 * Create a new AdjustMemoryDialog with the given JFrame owner
	 */
	public AdjustMemoryDialog(JFrame owner){
		super(owner, "Adjust Available Memory", 0);
		init();
	}
	
	/**
	 * Main setup initialization for the dialog
	 */
	private void init(){
		setupInterface();
		setModal(true);
		setResizable(false);
		GUIUtil.center(owner, this);
	}

	/**
	 * Get the main contents of the dialog.
	 */
	protected JComponent getContentComponent(){
		// Focus moves through the components in the order they are added to the panel.
		setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());
		JPanel contents = new JPanel();
		contents.setLayout(new GridBagLayout());
		// Grid row counter: the label sits in column 0 and the combo box in column 1 of row 0. The
		// note in row 1 spans both columns.
		int curRow = 0;
		
		//max memory selection field
		GUIUtil.addLabelToGridBag(contents, "Maximum Memory to Allocate", 0, curRow, GUIUtil.getResizeHorizontalConstraints(1, .1));
		maxMemory = new JComboBox();
		// Each entry pairs display text with a size in megabytes. The texts must match the list
		// given to SASetDropDownList in initActions, or scripts cannot select them.
		EnumeratedValue val64MB = new EnumeratedValue("64 MB", 64);
		EnumeratedValue val128MB = new EnumeratedValue("128 MB", 128);
		EnumeratedValue val192MB = new EnumeratedValue("192 MB", 192);
		EnumeratedValue val256MB = new EnumeratedValue("256 MB", 256);
		EnumeratedValue val384MB = new EnumeratedValue("384 MB", 384);
		EnumeratedValue val512MB = new EnumeratedValue("512 MB (.5 GB)", 512);
		EnumeratedValue val640MB = new EnumeratedValue("640 MB", 640);
		EnumeratedValue val768MB = new EnumeratedValue("768 MB", 768);
		EnumeratedValue val1024MB = new EnumeratedValue("1024 MB (1 GB)", 1024);
		EnumeratedValue val1536MB = new EnumeratedValue("1536 MB (1.5 GB)", 1536);
		EnumeratedValue val2048MB = new EnumeratedValue("2048 MB (2 GB)", 2048);
		EnumeratedValue val2560MB = new EnumeratedValue("2560 MB (2.5 GB)", 2560);
		EnumeratedValue val3072MB = new EnumeratedValue("3072 MB (3 GB)", 3072);
		EnumeratedValue val4096MB = new EnumeratedValue("4096 MB (4 GB)", 4096);
		EnumeratedValue val5120MB = new EnumeratedValue("5120 MB (5 GB)", 5120);
		EnumeratedValue val6144MB = new EnumeratedValue("6144 MB (6 GB)", 6144);
		EnumeratedValue val7168MB = new EnumeratedValue("7168 MB (7 GB)", 7168);
		EnumeratedValue val8192MB = new EnumeratedValue("8192 MB (8 GB)", 8192);
		maxMemory.addItem(val64MB);
		maxMemory.addItem(val128MB);
		maxMemory.addItem(val192MB);
		maxMemory.addItem(val256MB);
		maxMemory.addItem(val384MB);
		maxMemory.addItem(val512MB);
		maxMemory.addItem(val640MB);
		maxMemory.addItem(val768MB);
		maxMemory.addItem(val1024MB);
		maxMemory.addItem(val1536MB);
		maxMemory.addItem(val2048MB);
		maxMemory.addItem(val2560MB);
		maxMemory.addItem(val3072MB);
		maxMemory.addItem(val4096MB);
		maxMemory.addItem(val5120MB);
		maxMemory.addItem(val6144MB);
		maxMemory.addItem(val7168MB);
		maxMemory.addItem(val8192MB);

		GUIUtil.addToGridBag(contents, maxMemory, 1, curRow, GUIUtil.getResizeHorizontalConstraints(1, 1.0));
		curRow++;
		
		GUIUtil.addLabelToGridBag(contents, "<html><b><p>After setting the Maximum Memory to Allocate,<br>you will need to restart the program to have the changes take effect.</p>" +
					"<br><p>When setting the maximum memory, please do not exceed the <br>amount of memory installed in your computer.</p>" +
					"<br><p>Allocating too much memory may cause the program to not function correctly.</p></b></html>", 0, curRow, GUIUtil.getResizeHorizontalConstraints(2, 1.0));
		
		// This must run after the fixed entries are added, because the next check treats the last
		// item (8192) as the list's ceiling.
		int currentMaxMemorySetting = getCurrentMaxMemory();
		// Example: with a current setting of 10240 MB, which is above 8192, a "10240 MB" entry is
		// appended as the new last item.
		if (currentMaxMemorySetting > ((EnumeratedValue)maxMemory.getItemAt(maxMemory.getItemCount() - 1)).getValue())
			maxMemory.addItem(new EnumeratedValue(currentMaxMemorySetting + " MB", currentMaxMemorySetting));
		// Exactly one entry is always selected. A setting up to 8192 meets some fixed entry at or
		// above it, and a larger one meets the entry appended above.
		for(int i=0;i<maxMemory.getItemCount();i++){
			EnumeratedValue curValue = (EnumeratedValue)maxMemory.getItemAt(i);
			// Selects the first entry at or above the current setting, so a runtime limit of 455
			// MB shows as 512 MB. Above 8192 an entry for the current setting is added above
			// and selected.
			if (curValue.getValue() >= currentMaxMemorySetting){
				maxMemory.setSelectedIndex(i);
				break;
			}
		}
		
		return contents;
	}

	/**
	 * Attempt to find the current maximum memory setting for the process.
	 */
	private int getCurrentMaxMemory(){
		// Converts bytes to whole megabytes, truncating. For example, 477,626,368 bytes gives 455.
		int currentMaxMemory = (int)(Runtime.getRuntime().maxMemory() / (1024*1024));
		try {
			// Branch for platforms other than Windows and Linux, where the option is kept in the
			// bundle's Info.plist.
			if (!SystemUtil.isWindowsPlatform() && !SystemUtil.isLinuxPlatform()){
				File applicationDir = IOUtil.appllicationDir().getParentFile().getParentFile();
				AbstractFileAdapter vmoptionsFile = AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(applicationDir.toString(), "Info.plist"));
				zsLogger.write("Checking " + vmoptionsFile + " to read current memory allocation.");
				StringList optionsList = vmoptionsFile.readLines();
				for(int i=0;i<optionsList.size();i++){
					String curOption = optionsList.get(i);
					// matches needs the whole line to equal the key, so an indented key line is
					// not found and the runtime value is kept.
					if (curOption.matches("<key>VMOptions</key>")){
						// The value line must have no indentation. For
						// "<string>-Xmx512m</string>", cutting 12 characters ("<string>-Xmx")
						// leaves "512m</string>", and dropping the last 10 characters
						// ("m</string>") leaves "512".
						String maxMemoryString = optionsList.get(i + 1).substring(12);
						maxMemoryString = maxMemoryString.substring(0, maxMemoryString.length() - 10);
						zsLogger.write("Max Memory is " +  maxMemoryString);
						currentMaxMemory = Integer.parseInt(maxMemoryString);
						break;
					}
				}
			}else{
				AbstractFileAdapter vmoptionsFile = AbstractFileAdapterManager.getFileAdapter(
										IOUtil.appendFileToPath(
											IOUtil.appllicationDir().toString(), 
											ApplicationFrame.getApplicationInstance().programNameShort + ".vmoptions"));
				// With no .vmoptions file, the runtime's own limit is reported.
				if (!vmoptionsFile.exists())
					return currentMaxMemory;
				StringList optionsList = vmoptionsFile.readLines();
				for(int i=0;i<optionsList.size();i++){
					String curOption = optionsList.get(i);
					// The line must be exactly "-Xmx" plus digits plus "m". For "-Xmx1024m",
					// substring(4) gives "1024m" and removing the final character gives "1024".
					// The loop does not break, so the last matching line wins.
					if (curOption.matches("-Xmx\\d+m")){
						String maxMemoryString = curOption.substring(4);
						maxMemoryString = maxMemoryString.substring(0, maxMemoryString.length() - 1);
						zsLogger.write("Max Memory is " +  maxMemoryString);
						currentMaxMemory = Integer.parseInt(maxMemoryString);
					}			
				}
			}
		}catch(IOException ioe){}		
		// If reading fails, the value set so far is returned: the runtime limit or a value already
		// parsed.
		return currentMaxMemory;
	}
	
	/**
	 * This works by adding a -Xmx parameter to the vmoptions file. If this file already exists, we simply
	 * replace the current parameter value with the new value.
	 */
	protected void updateObjects(){
		// On an IOException nothing is saved and the user is shown an error message.
		try{
			EnumeratedValue selectedMemory = (EnumeratedValue)maxMemory.getSelectedItem();
			// For example, a selected value of 1024 produces "-Xmx1024m".
			String newMemoryParam = "-Xmx" + Integer.toString(selectedMemory.getValue()) + "m";
			if (!SystemUtil.isWindowsPlatform() && !SystemUtil.isLinuxPlatform()){
				File applicationDir = IOUtil.appllicationDir().getParentFile().getParentFile();
				AbstractFileAdapter vmoptionsFile = AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(applicationDir.toString(), "Info.plist"));
				StringList optionsList = vmoptionsFile.readLines();
				for(int i=0;i<optionsList.size();i++){
					String curOption = optionsList.get(i);
					if (curOption.matches("<key>VMOptions</key>")){
						// Replaces the line after the key with "<string>-Xmx1024m</string>", the
						// same shape getCurrentMaxMemory parses. If no key line exists, the file
						// is saved with its content unchanged.
						optionsList.set(i + 1, "<string>" + newMemoryParam + "</string>");
						break;
					}
				}
				vmoptionsFile.saveContents(optionsList.toString());
			}else{
				boolean existingParamFound = false;
				AbstractFileAdapter vmoptionsFile = AbstractFileAdapterManager.getFileAdapter(
													IOUtil.appendFileToPath(
													IOUtil.appllicationDir().toString(), 
													ApplicationFrame.getApplicationInstance().programNameShort + ".vmoptions"));
				StringList optionsList;
				if (vmoptionsFile.exists()){
					optionsList = vmoptionsFile.readLines();
					for(int i=0;i<optionsList.size();i++){
						String curOption = optionsList.get(i);
						if (curOption.matches("-Xmx\\d+m")){
							// Only the first -Xmx line is overwritten in place. All other options
							// keep their order.
							optionsList.set(i, newMemoryParam);
							existingParamFound = true;
							break;
						}
					}
					// An existing file without a -Xmx line gets the option added at the end.
					if (!existingParamFound) 
						optionsList.add(newMemoryParam);
				}else{
					// With no file present, a new one is written containing only the -Xmx line.
					optionsList = new StringList();
					optionsList.add(newMemoryParam);
				}
				vmoptionsFile.saveContents(optionsList.toString());
			}
		}catch(IOException ioe){
			zsLogger.write("Could not save the memory setting: " + ioe.getMessage());
			ErrorUtils.showMessage("Could not save the memory setting: " + ioe.getMessage());
		}
	}	
	/**
	 * Get the help filename for this dialog
	 */
	protected String getHelpName(){
		// Name of the help topic for this dialog.
		return "adjusting_the_available_memory";
	}
	
	/**
	 * Is this an Ok/Cancel Dialog
	 */
	public boolean isOkCancelDialog(){
		return true;
	}


	/****Scripting related methods*************************************/



	/** Weak reference to the script actions (loaded on demand) */
	private static WeakReference scriptActionsRef = null;
	/**
	 * Builds the default dialog actions plus close, property-check and drop-down actions, all
	 * keyed by the label "Maximum Memory to Allocate". The drop-down list names only the fixed
	 * entries, so an entry appended for a setting above 8192 cannot be chosen by script.
	 */
	protected static void initActions(){
		ArrayList scriptActions = new ArrayList();
		scriptActions.addAll(ScriptActionFactory.getInstance().getDefaultJDialogActions(false));
		scriptActions.add(new SACloseDialog());
		scriptActions.add(new SACheckProperty(new String[]{"Maximum Memory to Allocate"}));
		scriptActions.add(new SASetDropDownList("Maximum Memory to Allocate", 
				new String[]{"64 MB", 
							"128 MB", 
							"192 MB", 
							"256 MB", 
							"384 MB", 
							"512 MB (.5 GB)",
							"640 MB",
							"768 MB",
							"1024 MB (1 GB)",
							"1536 MB (1.5 GB)",
							"2048 MB (2 GB)",
							"2560 MB (2.5 GB)",
							"3072 MB (3 GB)",
							"4096 MB (4 GB)",
							"5120 MB (5 GB)",
							"6144 MB (6 GB)",
							"7168 MB (7 GB)",
							"8192 MB (8 GB)"}));
		// A weak reference lets the garbage collector drop the list when no caller holds it.
		// getStaticScriptActions then rebuilds it.
		scriptActionsRef = new WeakReference(scriptActions);
	}
	public static ArrayList getStaticScriptActions(){
		ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList)scriptActionsRef.get();
		// This loops instead of checking once because the new list is only weakly held after
		// initActions returns. It could be collected before get() turns it into a strong local
		// reference.
		while (scriptActions == null) {
			initActions();
			scriptActions = (ArrayList)scriptActionsRef.get();
		}
		return scriptActions;
	}
	public static String getScriptableName(){
		return "Adjust Available Memory Dialog";
	}
	/**
	 * The dialog has no nested scriptable parts, so focus changes and dialog requests both resolve
	 * to this dialog.
	 */
	public Scriptable getFocusChangeComponent(String changeName, Class changeClass){
		return this;
	}
	public Scriptable showDialog(String dialogName, Class changeClass){
		return this;
	}
	/**
	 * Only the memory label is recognized, and any other control name yields null.
	 */
	public Component getControl(String controlName){
		if (controlName.equals("Maximum Memory to Allocate")) return maxMemory;
		return null;
	}
	public String getPropertyValue(String propertyName){
		// Returns the selected entry's string form for the memory label, and null for any other
		// name.
		if (propertyName.equals("Maximum Memory to Allocate")) return maxMemory.getSelectedItem().toString();
		return null;
	}
	/**
	 * Every property is reported as a string, and every action as enabled.
	 */
	public boolean isPropertyAString(String propertyName){return true;}
	public boolean isActionEnabled(String actionName){return true;}
}
