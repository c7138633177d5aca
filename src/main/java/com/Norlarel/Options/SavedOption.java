package com.Norlarel.Options;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Subclasses need a public no-argument constructor, because createSavedOption instantiates them by
 * class name.
 */
public abstract class SavedOption {

	public abstract void updateProperties(Properties props);

	public abstract void updateFromProperties(Properties props);

	public AbstractFileAdapter sourceFile;
	public String name;
	public String type;

	public SavedOption() {
	}
	
	public String toString() {
		return name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 *	Sets the name of the saved option and updates the filename to reflect a change in name.
	 */
	public void setName(String newName) {
		name = newName;
		// Only repoints sourceFile to saved_options/<name>.zsOpt; no file is renamed or written
		// until save is called.
		sourceFile = AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(SavedOptionManager.getSavedOptionsPath().getFullPath(),
																		 newName + ".zsOpt"));

	}

	public void save() {
		if (sourceFile == null)
			throw new NullPointerException("SourceFile must be set prior to calling save in SavedOption");
		
		Properties props = new Properties();
		
		// name and type must be non-null here, since Properties rejects null values.
		props.setProperty("name", name);
		props.setProperty("type", type);
		// createSavedOption reads this key to choose the subclass to instantiate.
		props.setProperty("options_class", getClass().getName());

		// Subclass entries are added after the three reserved keys and can overwrite them.
		updateProperties(props);

		OutputStream output = null;
		try {
			output = sourceFile.getOutputStream();
			props.store(output, name + "Profile");
			output.close();
		} catch(Exception e) {
			// Write errors are shown to the user, not thrown, so callers cannot tell whether the
			// save succeeded.
			ErrorUtils.showMessage("Unable to save options" + StringUtils.lineSeparator + e);
		} finally {
			// Closes the stream on the exception path as well.
			if (output != null) {
				try {
					output.close();
				} catch (IOException ioe) {
					zsLogger.writeError("Error saving option in SavedOption.save", ioe);
				}
			}
		}
	}
	
	/**
	 *	Creates a SavedOption object of the type specified by the options_class property in the given file.
	 */
	public static SavedOption createSavedOption(AbstractFileAdapter sourceFile) {
		// Returns null on any failure, including a missing options_class key or an unknown class.
		SavedOption newOptions = null;
		try {
			Properties props = new Properties();
			InputStream input = sourceFile.getInputStream("SavedOption.createSavedOption");
			String options_class;
			try {
				props.load(input);
				
				options_class = props.getProperty("options_class");
			} finally {
				sourceFile.closeInputStream(input);
				input.close();
			}

			Class optionClass = Class.forName(options_class);
			newOptions = (SavedOption)optionClass.newInstance();

			// The file is read a second time here so that reload fills in the fields.
			readFromPropertiesFile(newOptions, sourceFile);
		} catch (Exception e) {
			ErrorUtils.showMessage("Error loading saved options from file " + sourceFile.toString() + StringUtils.lineSeparator + e);
		}

		return newOptions;
	}
	
	/**
	 *	Reloads this savedOption file into this SavedOption object.  This assumes that the sourceFile 
	 *	variable is valid and will try to set all other variables from data in the sourceFile variable.
	 */
	public void reload() throws IOException {
		if (sourceFile == null)
			throw new NullPointerException("SourceFile must be set prior to calling reload in SavedOption");
		
		Properties props = new Properties();
		InputStream input = sourceFile.getInputStream("SavedOption.reload");
		// we want to do this in a separate try block to make sure the input stream closes even if there is an exception
		try {
			props.load(input);
	
			name = props.getProperty("name");
			type = props.getProperty("type");
			
			// A file lacking name or type is rejected before the subclass reads its own entries.
			if (name == null || type == null)
				throw new NullPointerException("Saved option in " + sourceFile + " was invalid.  There was no name(" + name + " ) and or type(" + type + " )  specified . ");
			
			updateFromProperties(props);
		} finally {
			// make sure to close the file even if there was an exception reading from it
			if (input != null) {
				sourceFile.closeInputStream(input);
				input.close();
			}
		}
	}
	
	public static void readFromPropertiesFile(SavedOption newOptions, AbstractFileAdapter sourceFile) throws IOException {
		// sourceFile must be set before reload, which reads from it.
		newOptions.sourceFile = sourceFile;
		newOptions.reload();
	}

	/**
	 *	Writes the HTML necessary to show the contents of this saved option in a html location.
	 */
	public abstract void getAsHTML(BufferedWriter outputStream) throws IOException;

	/**
	 *	Returns a copy of this object.  The clone saves to the same sourceFile as the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy that keeps the same sourceFile; subclasses must implement Cloneable or this
		// throws CloneNotSupportedException.
		return super.clone();
	}
	
	protected String getHTMLForTrueFalseOption(String optionName, boolean option) {
		// e.g. ("Sound", true) gives "Sound: on<br />".
		if (option)
			return optionName + ": on<br />";
		
		return optionName + ": off<br />";
	}
	
	public boolean equals(Object o) {
		if (o == this)
			return true;
		
		if (o instanceof SavedOption)
			return name.equals(((SavedOption)o).getName());
		
		return false;
	}
}
