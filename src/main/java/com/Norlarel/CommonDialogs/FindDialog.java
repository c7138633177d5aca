package com.Norlarel.CommonDialogs;

import com.Norlarel.Resources.ResourceLoader;
import com.Norlarel.Scripting.SAChangeFocus;
import com.Norlarel.Scripting.SACheckActionEnabled;
import com.Norlarel.Scripting.SACheckListRow;
import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.SAEnterText;
import com.Norlarel.Scripting.SASelectListRow;
import com.Norlarel.Scripting.SASetCheckbox;
import com.Norlarel.Scripting.SASetOption;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.HelpUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.Range;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;


/**Searches text components, tables and strings for the text that was specified.  Implemented as a nonmodal
window so that the user can keep it open while working in the other windows.
*/
public class FindDialog extends JFrame implements ListSelectionListener, Scriptable, Closeable
{
	/* GUI Items */

	/**Dropdown List containing the string that is to be searched for.  */
	private JComboBox textToFind;
	/**If this is a find and replace window, this is the text field containing the replacement text.  It might be null.*/
	private JTextField replaceText;
	/**JList holding the list of all objects to search*/
	private JList objectsToSearchList;
	/**List of all objects to search, wrapping one of <ul>
	<li>JTextComponents instances</li>
	<li>Strings</li>
	<li>JTables</li>
	</ul>
	All of these must be SearchObjects.
	This is the model of objectsToSearchList.
	*/
	private DefaultListModel objectsToSearch = new DefaultListModel();
	/**If the search should be case sensitive*/
	private JCheckBox matchCase;
	/**If the search should match whole words only*/
	private JCheckBox matchWord;
	/**If the search should go up*/
	private JRadioButton searchUp;
	/**If the search should go down*/
	private JRadioButton searchDown;
	/**Whether the search text should be interpreted as a regular expression*/
	private JCheckBox regexMatching;
	/**Jlist showing the actual search matches*/
	private JList searchMatchesList;
	/**Data elements of searchMatchesList*/
	DefaultListModel searchMatches = new DefaultListModel();


	/** Instance (singleton) of the find dialog that is used*/
	private static FindDialog findInstance;
	/**Instance of the find and replace dialog*/
	private static FindDialog findReplaceInstance;

	/**Creates the nonmodal dialog.
	Takes a parameter on whether replacetext should show up in the interface as a parameter
	*/
	private FindDialog(boolean replaceAllowed)
	{
		// Paired with objectDeallocated in finalize.
		ObjectAllocationMonitor.objectAllocated(this.getClass());
		try
		{

			if (replaceAllowed )
				this.setTitle("Find and Replace");
			else
				this.setTitle("Find");

			this.setIconImage(ResourceLoader.getInstance().getIcon());
			//closing only hides the window so that it doesn't kill the whole app
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);

			setupInterface(replaceAllowed);
		}
		catch (Exception e)
		{
			// Failures while building the window are shown in an error dialog and not thrown, so
			// getInstance still stores and returns the instance.
			ErrorDialog.showException("FindDialog:FindDialog", e);
		}
	}

	/**
		 * Releases the searched objects and removes the listeners
		 */
		public void unload()
		{
			dispose();
			// Each search object removes its document or table listener before the list is
			// emptied.
			for(int i=objectsToSearch.size()-1; i >= 0; i--)
			{
				SearchObject curObject = (SearchObject)objectsToSearch.elementAt(i);
				curObject.unload();
			}
			objectsToSearch.removeAllElements();
			searchMatchesList.removeListSelectionListener(this);
			searchMatches = null;
		}

		public static void unloadStatic()
		{
			if (findInstance!=null)
			{
				findInstance.dispose();
				findInstance.unload();
			}
			// Dropping the references makes getInstance build fresh dialogs afterwards.
			findInstance = null;
			if (findReplaceInstance!=null)
			{
				findReplaceInstance.dispose();
				findReplaceInstance.unload();
			}
			findReplaceInstance = null;


		}

		public void finalize() throws Throwable
		{
			super.finalize();
			ObjectAllocationMonitor.objectDeallocated(this.getClass());
		}

	/**Returns an instance of the FindDialog, allowing only one
	instance to be created*/
	public static FindDialog getInstance(boolean replaceAllowed)
	{
		// Find and Find and Replace are separate instances. Each is created on first request and
		// reused until unloadStatic.
		if (!replaceAllowed)
		{
			if (findInstance==null)
				findInstance = new FindDialog(false);
			return findInstance;
		}
		else
		{
			if (findReplaceInstance ==null)
				findReplaceInstance = new FindDialog(true);
			return findReplaceInstance;
		}
	}

	/**
	Returns false, since this dialog is nonmodal
	@return false, always
	*/
	public boolean isOkCancelDialog()
	{
		return false;
	}

	public void doOK()
	{
	}
	public void doCancel()
	{
	}
	/**Make close just hide the dialog */
	public void doClose()
	{
		setVisible(false);
	}

	/**When shown, selects all objects to search if none are selected and focuses the find text*/
	public void setVisible(boolean state)
	{
		super.setVisible(state);
		if (state)
		{
			//search everywhere is usually what you want
			if (objectsToSearchList.isSelectionEmpty())
			{
				// Nothing selected means every object is searched.
				objectsToSearchList.setSelectionInterval(0, objectsToSearch.getSize()-1);
			}
			textToFind.requestFocus();
		}
	}
	private void setupInterface(boolean replaceAllowed)
	{
		getContentPane().add(createFindPanel(replaceAllowed));
		pack();
	}


	/**Tests if an object is being searched*/
	public boolean isObjectBeingSearched(Object objectToSearch)
	{
		int objectToSearchSize = objectsToSearch.size();
		for(int i=0; i < objectToSearchSize; i++)
		{
			SearchObject curObject = (SearchObject)objectsToSearch.get(i);
			// Compares the wrapped objects with equals.
			if (curObject.searchObject.equals(objectToSearch))
				return true;
		}
		return false;
	}

	/**
	 * addObjectToSearch
	 *
	 * @param objectToSearch JTextComponent, JTable or String
	 * @param searchIdentifier String
	 * @param shortIdentifier String
	 */
	public void addObjectToSearch(Object objectToSearch, String searchIdentifier, String shortIdentifier)
	{
		// The SearchObject constructor throws for unsupported types, so nothing is added then.
		// Duplicates are not rejected here; isObjectBeingSearched lets a caller check first.
		objectsToSearch.addElement(new SearchObject(objectToSearch, searchIdentifier, shortIdentifier));
		//the search matches are no longer valid since the items they are matched
		//against are different.
		searchMatches.clear();

	}

	public void clearObjectsToSearch()
	{
		for(int i=objectsToSearch.size()-1; i >= 0; i--)
			((SearchObject)objectsToSearch.elementAt(i)).unload();
		objectsToSearch.clear();
		searchMatches.clear();
	}

	private JPanel createFindPanel(boolean replaceAllowed)
	{
		JPanel findPanel = new JPanel(new GridBagLayout());
		int curRow = 0;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTH;

		objectsToSearchList = new JList(objectsToSearch);
		objectsToSearchList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		GUIUtil.addLabelToGridBag(findPanel, "Search In:", 0, curRow, constraints);
		constraints.weightx = 1;
		constraints.weighty = .1;
		// The Search In list spans two grid rows, so curRow is advanced twice.
		constraints.gridheight = 2;
		GUIUtil.addToGridBagInScrollPane(findPanel, objectsToSearchList, 1, curRow++, constraints);
		constraints.gridheight = 1;
		curRow++;
		GUIUtil.addToGridBag(findPanel, new JLabel("Find:"), 0, curRow);
		{
			constraints.weighty = 0;
			textToFind = new JComboBox();
			textToFind.setEditable(true);

			GUIUtil.addToGridBag(findPanel, textToFind, 1, curRow++, constraints);
		}


		if (replaceAllowed)
		{
			{
				GUIUtil.addToGridBag(findPanel, new JLabel("Replace:"), 0, curRow);
				constraints.weighty = 0;
				replaceText = new JTextField();

				GUIUtil.addToGridBag(findPanel, replaceText, 1, curRow++, constraints);
			}
		}
		constraints.weightx = 1.0;
		JPanel optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.setBorder(new TitledBorder(new EtchedBorder(), "Options"));
		{

			matchWord = new JCheckBox("Whole words only");
			matchWord.setMnemonic('w');
			GUIUtil.addToGridBag(optionsPanel, matchWord, 0, 0, constraints);
			matchCase = new JCheckBox("Match case");
			matchCase.setMnemonic('c');
			GUIUtil.addToGridBag(optionsPanel, matchCase, 0, 1, constraints);
			regexMatching = new JCheckBox("Use Regular Expressions");
			regexMatching.setMnemonic('r');
			regexMatching.addItemListener(new ItemListener ()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// Regex matching ignores the case and whole-word options, so they are disabled
					// while it is on.
					if (regexMatching.isSelected())
					{
						matchCase.setEnabled(false);
						matchWord.setEnabled(false);
					}
					else
					{
						matchCase.setEnabled(true);
						matchWord.setEnabled(true);
					}
				}
			});
			GUIUtil.addToGridBag(optionsPanel, regexMatching, 0, 2, constraints);
		}
		ButtonGroup bg = new ButtonGroup();
		{
			searchUp = new JRadioButton("Search up");
			searchUp.setMnemonic('u');
			bg.add(searchUp);
			GUIUtil.addToGridBag(optionsPanel, searchUp, 1, 0, constraints);
			searchDown = new JRadioButton("Search down");
			searchDown.setMnemonic('d');
			// Search down is the default direction.
			searchDown.setSelected(true);
			bg.add(searchDown);
			GUIUtil.addToGridBag(optionsPanel, searchDown, 1, 1, constraints);
		}

		constraints.gridwidth = 2;
		GUIUtil.addToGridBag(findPanel, optionsPanel, 0, curRow++, constraints );

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.weightx=1;
		constraints.weighty=0;
		constraints.gridwidth = 2;
		GUIUtil.addLabelToGridBag(findPanel, "Search Results", 0, curRow++, constraints);

		searchMatchesList = new JList(searchMatches);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty=1;
		constraints.gridheight = 2;
		searchMatchesList.setVisibleRowCount(4);

		GUIUtil.addToGridBagInScrollPane(findPanel, searchMatchesList, 0, curRow++, constraints);
		searchMatchesList.addListSelectionListener(this);

		{
			JPanel buttonsPanel = new JPanel(new GridBagLayout());
			constraints.weightx = 0;
			GridBagConstraints buttonConstraints = new GridBagConstraints();
			buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
			buttonConstraints.anchor = GridBagConstraints.NORTH;
			int curButtonRow = 0;
			GUIUtil.addToGridBag(buttonsPanel, createFindButton(), 0, curButtonRow++, buttonConstraints);
			GUIUtil.addToGridBag(buttonsPanel, createFindAllButton(), 0, curButtonRow++, buttonConstraints);
			// The replace buttons are created only together with replaceText.
			if (replaceAllowed )
			{
				GUIUtil.addToGridBag(buttonsPanel, createReplaceButton(), 0, curButtonRow++, buttonConstraints);
				GUIUtil.addToGridBag(buttonsPanel, createReplaceAllButton(), 0, curButtonRow++, buttonConstraints);
			}
			GUIUtil.addToGridBag(buttonsPanel, createCloseButton(), 0, curButtonRow++, buttonConstraints);
			if (HelpUtils.isHelpEnabled())
			GUIUtil.addToGridBag(buttonsPanel, createHelpButton(), 0, curButtonRow++, buttonConstraints);
			buttonConstraints.fill = GridBagConstraints.BOTH;
			buttonConstraints.weighty = 1;
			// An empty label with weighty 1 takes the spare height so the buttons stay at the top.
			GUIUtil.addLabelToGridBag(buttonsPanel, "", 0, curButtonRow++, buttonConstraints);

			JPanel contents = new JPanel(new GridBagLayout());
			buttonConstraints.weightx = 1;
			buttonConstraints.weighty = 1;
			GUIUtil.addToGridBag(contents, findPanel, 0, 0, buttonConstraints);
			buttonConstraints.weightx = 0;
			GUIUtil.addToGridBag(contents, buttonsPanel, 1, 0, buttonConstraints);
			contents.revalidate();
			return contents;
		}

	}
	private JButton createHelpButton()
	{
		JButton helpButton = new JButton("Help");
		HelpUtils.getHelpBroker().enableHelpOnButton(helpButton, "searching_the_results", null);
		helpButton.setMnemonic('h');
		return helpButton;
	}
	private JButton createReplaceButton()
	{
		JButton replaceButton = new JButton("Replace");
		replaceButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doSearchReplace(true, true, false);
			}
		});
		replaceButton.setMnemonic('r');
		return replaceButton;
	}
	private JButton createReplaceAllButton()
	{
		JButton replaceAllButton = new JButton("Replace All");
		replaceAllButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doSearchReplace(true, true, true);

			}
		});
		replaceAllButton.setMnemonic('l');
		return replaceAllButton;

	}
	private JButton createFindButton()
	{
		JButton findButton = new JButton("Find Next");
		ActionListener findAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doSearchReplace(false, true, false);
			}
		};
		findButton.addActionListener(findAction);
		findButton.setMnemonic('f');

		return findButton;
	}

	private JButton createFindAllButton()
	{
	JButton findAllButton = new JButton("Find All");
		findAllButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doSearchReplace(false, true, true);

			}
		});

		findAllButton.setMnemonic('a');

		return findAllButton;

	}

	/**
	 * Creates the button that hides the dialog
	 *
	 * @return JButton
	 */
	private JButton createCloseButton()
	{
		JButton closeButton = new JButton("Close");
		ActionListener closeAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doClose();
			}
		};
		closeButton.addActionListener(closeAction);
		closeButton.setDefaultCapable(true);
		return closeButton;
	}
	private class SearchResult
	{
		/**The position of the start of the search result*/
		protected int startPos;
		/**THe end position of the search result.  This is one past the last
		character of the match. For example "foo" in string "foot" would have an
		end pos of 3*/
		protected int endPos;
		/**The object that was searched upon*/
		protected SearchObject searchObject;
		/**The text that the search result was found in.*/
		protected String context;
		/*Text to place in the replacement operation*/
		protected String newText;

		/**The row in a table in which the text was found, or -1 if it was in a text component.*/
		protected int tableRow = -1;
		/**The line in a text component in which the text was found, or -1 if it was in a Table.*/
		protected int textLine = -1;
		/**Constructor
		@param startPos The start position in the text component
		@param endPos The end position in the text component
		@param context The line of text that holds the search match
		@param searchObject The the text component that was searched on
		*/
	SearchResult(int startPos, int endPos, SearchObject searchObject, String context)
  {
    this(startPos,endPos,searchObject,context,null);
  }

    /**Constructor including newText
     @param startPos The start position in the text component
     @param endPos The end position in the text component
     @param context The line of text that holds the search match
     @param searchObject The the text component that was searched on
     @param newText The new text that should be placed in the match
     */
    SearchResult(int startPos, int endPos, SearchObject searchObject, String context, String newText)
    {
      this.startPos = startPos;
      this.endPos = endPos;
      this.searchObject = searchObject;
      this.context = context;
      this.newText = newText;
    }
		/**This method selects this search result on the actual table or text object that was being searched.
		Normally this would only be called from a UI function
		*/
		public void selectResult()
		{

			//puts search result in view and highlights the result
			if (searchObject.getSourceType()==searchObject.SEARCH_SOURCE_TYPE_TABLE)
			{
				JTable table = (JTable)searchObject.getSearchObject();
				if (tableRow!=-1)
				{
					table.scrollRectToVisible(table.getCellRect(tableRow, 0, true));
					// addRowSelectionInterval adds to the existing selection, so several selected
					// results in one table all stay highlighted.
					table.addRowSelectionInterval(tableRow, tableRow);
				}
				else
				{
					zsLogger.write("The tableRow was -1 in SearchResult.selectResult result=" + toString());
				}
			}
			else if (searchObject.getSourceType() == searchObject.SEARCH_SOURCE_TYPE_TEXT_COMPONENT)
			{


				JTextComponent textObject = (JTextComponent)searchObject.getSearchObject();
				try
				{
					// The view scrolls before selecting. A bad offset is only logged and the
					// select still runs.
					textObject.scrollRectToVisible(textObject.modelToView(startPos));
				}
				catch(javax.swing.text.BadLocationException ble)
				{
					zsLogger.write("Bad Location scrolling to result in FindDialog.selectResult " + ble.toString());
				}
				textObject.select(startPos, endPos);
			}
		}
		public String toString()
		{
			String text = searchObject.getShortIdentifier();
			// An empty short identifier adds no leading space.
			if(text.length() != 0)
				text += ' ';
			if (tableRow!=-1)
			{
				// Rows and lines are stored 0-based and shown 1-based. Example: short identifier
				// "Data", tableRow 2 and context "abc" give "Data row 3: abc".
				text += "row " + (tableRow + 1);
			}
			if (textLine !=-1)
			{
				text += "line " + (textLine+1);
			}
			text += ": " + context;
			return text;
		}
	}

	/**An object that can be searched: a text component, a table or a string,
	together with the names used to identify it.
	*/
	private class SearchObject implements javax.swing.event.TableModelListener,  javax.swing.event.DocumentListener
	{
		/**One of JtextComponent, a String, or a JTable*/
		private Object searchObject;
		/**The string that identifies this search object*/
		private String searchIdentifier;
		/**What to display in a search result found within this object.
		If it is a table, this is usually the table name.
		*/
		private String shortIdentifier;
		/**A int that identifies what was passed in the constructor.  Value will be
		one of the SEARCH_SOURCE_TYPE constants*/
		private int searchSourceType;
		/**The source is a component that is subclass of JTextComponent*/
		public static final int SEARCH_SOURCE_TYPE_TEXT_COMPONENT = 0;
		/*The source is a table model, which is searched by rows.*/
		public static final int SEARCH_SOURCE_TYPE_TABLE = 1;
		/*The source is plain text and not a component*/
		public static final int SEARCH_SOURCE_TYPE_FREEFORM_TEXT = 2;

		/**
		 * Only String, JTextComponent and JTable are accepted; any other type throws before a
		 * listener is registered. Text components and tables get a listener so results are dropped
		 * whenever their content changes.
		 */
		SearchObject(Object searchObject, String searchIdentifier, String shortIdentifier)
		{
			this.searchObject = searchObject;
			this.searchIdentifier = searchIdentifier;
			this.shortIdentifier = shortIdentifier;
			if (searchObject instanceof String)
				searchSourceType = SEARCH_SOURCE_TYPE_FREEFORM_TEXT;
			else if (searchObject instanceof JTextComponent)
			{
				searchSourceType = SEARCH_SOURCE_TYPE_TEXT_COMPONENT;
				JTextComponent text = (JTextComponent)searchObject;
				text.getDocument().addDocumentListener(this);
			}
			else if (searchObject instanceof JTable)
			{
				searchSourceType = SEARCH_SOURCE_TYPE_TABLE;
				JTable table = (JTable)searchObject;
				table.getModel().addTableModelListener(this);
			}
			else
				throw new IllegalArgumentException("searchObject was not of a type that can be searched.");
		}

		/**
		 * Stops listening and drops the reference to the searched object
		 */
		public void unload()
		{
			// Listeners are removed before the reference is dropped, because stopListeners needs
			// the object to find them.
			stopListeners();
			searchObject = null;
		}
		//if the object being searched on changes, wipe out the search results
		public void tableChanged(javax.swing.event.TableModelEvent e )
		{
			searchMatches.clear();
		}
		public void insertUpdate(javax.swing.event.DocumentEvent e)
		{
			searchMatches.clear();
		}
		public void removeUpdate(javax.swing.event.DocumentEvent e)
		{
			searchMatches.clear();
		}
		public void changedUpdate(javax.swing.event.DocumentEvent e)
		{
			searchMatches.clear();
		}
		/**Removes listeners to allow for garbage collection*/
		public void stopListeners()
		{
			if (searchObject instanceof JTextComponent)
			{
				JTextComponent text = (JTextComponent)searchObject;
				text.getDocument().removeDocumentListener(this);
			}
			else if (searchObject instanceof javax.swing.JTable)
			{
				JTable table = (JTable)searchObject;
				table.getModel().removeTableModelListener(this);
			}

		}
		public void finalize()
		{
			stopListeners();
		}
		public Object getSearchObject()
		{
			return searchObject;
		}
		public int getSourceType()
		{
			return searchSourceType;
		}
		public String toString()
		{
			return searchIdentifier;
		}
		public String getSearchIdentifier()
		{
			return searchIdentifier;
		}
		public String getShortIdentifier()
		{
			return shortIdentifier;
		}
		/**Clears seletions in all table or text components that are searched.
		Doesn't do anything to search strings
		*/
		public void clearSelections()
		{
			if (searchSourceType==SEARCH_SOURCE_TYPE_TABLE)
			{
				JTable table = (JTable)searchObject;
				table.clearSelection();

			}
			else if (searchSourceType==SEARCH_SOURCE_TYPE_TEXT_COMPONENT)
			{
				JTextComponent textObject = (JTextComponent)searchObject;
				// select(0,0) leaves an empty selection with the caret at the start.
				textObject.select(0,0);
			}

		}
	}
	/**Searches textToSearch for searchKey starting at startPos in the given direction.
		@returns SearchResult that has the current result.  Null if the result was not found
	*/
	private SearchResult searchText(SearchObject searchIdentifier, String textToSearch, String searchKey, int startPos, boolean searchForward)
	{
		if (textToSearch == null )
			throw new IllegalArgumentException("Text To Search cannot be null");
		if (regexMatching.isSelected())
		{
			//it's perlmatching, so we won't take fancy positioning options.
			if (textToSearch.matches(searchKey))
				return new SearchResult(0,textToSearch.length(), searchIdentifier, textToSearch);
			else
				return null;
		}

		// The result's context is this unmodified text, not the lowercased copy used for matching.
		String originalContext = textToSearch;//this will be the context what we return, while we change textToSearch to be lower in some cases
		//convert to lower case while still keeping
		//the original text
		if (!matchCase.isSelected())
		{
			textToSearch = textToSearch.toLowerCase();
			searchKey = searchKey.toLowerCase();
		}

		int xStart = -1;
		int xFinish = -1;
		int retries = 0;

		// Candidates are tried at most 100 times. Once the count reaches 100 the call returns
		// null, as if nothing had been found.
		while (retries < 100)
		{
			retries++;
			if (!searchForward)
			{
				// Backward search looks for a match starting at or before startPos-1. With
				// startPos equal to the text length this finds the last occurrence, and passing a
				// match's own start leaves that match out.
				xStart = textToSearch.lastIndexOf(searchKey, startPos-1);
			}
			else
			{
				xStart = textToSearch.indexOf(searchKey, startPos);
			}

			if (xStart<0)
			{
			  return null;
			}
			else
			{
				xFinish = xStart+searchKey.length();
				// Whole-word example: key "foo" in "foot foo". The first candidate, 0 to 3, lies
				// inside "foot" and is rejected. The next forward search from 1 finds 5, so the
				// result is 5 to 8.
				if (!matchWord.isSelected() || StringUtils.isRangeEntireWord(xStart, xFinish, textToSearch))
				{
				  break;
				}
				else
				{
					//it wasn't a whole word.  Move startPos past this match so we can continue
					//search
					if (searchForward)
					{
						// Searching forward, the next indexOf starts one character past this
						// candidate's start, so overlapping candidates are still tried. A
						// candidate that ends at the end of the text leaves nothing later to find.
						if (xFinish < textToSearch.length())
							startPos = xStart+1;
						else
						return null;
					}
					else
					{
						// Searching backward, startPos becomes the candidate's start, so the next
						// lastIndexOf looks from one before it. A candidate at 0 leaves nothing
						// earlier.
						if (xStart > 0)
							startPos = xStart;
						else
							return null;
					}
				}
			}
		}
		//give up, it's probably an infinite loop
		if (retries >= 100)
			return null;
//text to search on may have been changed to lower case.  So use the original for display purposes.
		return new SearchResult(xStart, xFinish, searchIdentifier, originalContext);
	}
	/**Searches a string starting from a position and adds the match, or all matches when findAll is set, to matches
	*/
	private void searchInText(SearchObject searchIdentifier, String textToSearch, String searchKey, int startPos, boolean searchForward, boolean findAll,DefaultListModel matches)
	{
		while(true)
		{
			SearchResult result = searchText(searchIdentifier,textToSearch, searchKey, startPos, searchForward);
			if (result == null)
				break;
			matches.addElement(result);
			//a regular expression match covers the whole text, so it is reported only once
			if (findAll && !regexMatching.isSelected())
				startPos = searchForward ? result.endPos : result.startPos;
			else
				break;
		}
	}
	/**
		Search operates on the model not the view.  But doesn't scroll.
	*/
	private void searchInTable(SearchObject searchIdentifier, JTable tableToSearch, String searchKey, boolean findAll,DefaultListModel matches)
	{
    int currentRow = 0;

		// Find all always scans forward from row 0, whatever the direction option says.
		boolean searchForward = !searchUp.isSelected() || findAll;
		if (!findAll)
		{
			// Without find all, the scan starts on the row after the selected one, or the row
			// before it when searching up. The selected row itself is skipped, so repeated Find
			// Next steps through the rows. With no selection the scan starts at the first or last
			// row.
			currentRow = tableToSearch.getSelectedRow();
			if (searchForward)
			{
				if (currentRow == -1)
					currentRow = 0;
				else
					currentRow++;
			}
			else
			{
				if (currentRow == -1)
					currentRow = tableToSearch.getRowCount()-1;
				else
					currentRow --;
			}
		}
		//search forwards
		if (searchForward)
		{
			int tableRowCount = tableToSearch.getRowCount();
			for (int i = currentRow; i < tableRowCount; i++)
			{
				searchInTableRow(searchIdentifier, tableToSearch, i, searchKey, searchForward, findAll, matches);
				if (matches.size()>0 && !findAll)
					return;
			}
		}
		else
		{
			//search backwards
			for (int i = currentRow; i >=  0; i--)
			{
				searchInTableRow(searchIdentifier, tableToSearch, i, searchKey, searchForward, findAll, matches);
				if (matches.size()>0 && !findAll)
					break;
			}
		}

	}

	/**
		Search operates on the model not the view.  But doesn't scroll the view.

	*/
	private void searchInTableRow(SearchObject searchIdentifier, JTable tableToSearch, int row, String searchKey,
		boolean searchForward, boolean findAll, DefaultListModel matches)
	{
		int pos = 0;
		//advance to the next column
		int columnCount = tableToSearch.getColumnCount();
		for (int i=0; i < columnCount; i++)
		{
			// Cells are read from the table model. A null value is searched as an empty string,
			// and match offsets are relative to the cell text.
			Object cellValue = tableToSearch.getModel().getValueAt(row, i);
			String searchData;//make this not null
			if (cellValue == null)
			{
				searchData = "";
			}
			else
			{
				searchData = cellValue.toString();
			}
			if (searchForward)
			{
				pos = 0;
			}
			else
			{
				pos = searchData.length();
			}
			int matchesSize = matches.size();
			//save where the old matches were before searching this column
			int startMatch = matchesSize;

			searchInText(searchIdentifier, searchData, searchKey, pos, searchForward, findAll, matches);
			//search through new matches and add the row
			matchesSize = matches.size();
			// searchInText only reports offsets, so each new match is tagged with its row here.
			// tableRow stays -1 otherwise, and selectResult depends on it.
			for (int match=startMatch; match < matchesSize; match++)
			{
				SearchResult curResult = (SearchResult)matches.get(match);
				curResult.tableRow = row;
			}
		}

	}

	/**Replaces text in the textComponent given by componentToSearch.
		Replaces either the next occurrence in the search direction or all occurrences,
		then selects the replaced text.
	*/
	private void replaceInTextComponent(javax.swing.text.JTextComponent componentToSearch, String searchKey,
		String replacementText, boolean replaceAll)
	{
		try
		{
			// The selection is read before any edit. It decides where a single replace starts
			// searching and is kept as the selection after a replace all.
			String componentText = componentToSearch.getText();
			int selectionStart = componentToSearch.getSelectionStart();
			int selectionEnd = componentToSearch.getSelectionEnd();


			if (regexMatching.isSelected())
			{
				if (replaceAll)
					componentText = componentText.replaceAll(searchKey, replacementText);
				else
				{

					//take out carriage returns
					componentText = componentText.replaceAll("\\r", "");
					java.util.regex.Pattern regexPattern = java.util.regex.Pattern.compile(searchKey);
					java.util.regex.Matcher regexMatcher = regexPattern.matcher(componentText);

					//find the "ideal starting point"
					if (searchUp.isSelected())
					{
						// find(0) resets the matcher. The loop keeps the last match that ends at
						// or before the selection start. Example: key "a" in "a a a" with
						// selection start 4. The matches ending at 1 and 3 are kept, the one
						// ending at 5 stops the loop, and 2 to 3 is replaced.
						boolean match = regexMatcher.find(0);
						//take the last match that ends before the current selection start

						int lastMatchStart = -1;
						int lastMatchEnd = -1;
						while(match && regexMatcher.end() <= selectionStart)
						{
							lastMatchStart=regexMatcher.start();
							lastMatchEnd = regexMatcher.end();

							match = regexMatcher.find(lastMatchEnd);
						}
						if (lastMatchStart==-1)
						{
							ErrorUtils.showMessage("The text you searched for was not found.");
							return;
						}
						else
						{
							componentText =
								new StringBuffer().append(componentText.subSequence(0,lastMatchStart)).append(replacementText).
									append(componentText.subSequence(lastMatchEnd, componentText.length())).toString();
							selectionStart = lastMatchStart;
							// The new selection covers exactly the inserted replacement.
							selectionEnd = selectionStart + replacementText.length();
						}
					}
					else
					{
						// Searching down starts at the selection end, so the match selected by the
						// previous replace is not matched again.
						boolean match = regexMatcher.find(selectionEnd);
						if (!match)
						{
							ErrorUtils.showMessage("The text you searched for was not found.");
							return;
						}
						else
						{
							componentText =
								new StringBuffer().append(componentText.subSequence(0,regexMatcher.start())).append(replacementText).
								append(componentText.subSequence(regexMatcher.end(), componentText.length())).toString();
							// The matcher still reads the text as it was before the edit. Its
							// start is also the start of the inserted text, because nothing before
							// it changed.
							selectionStart = regexMatcher.start();
							selectionEnd = selectionStart + replacementText.length();
						}
					}
				}
			}
			else
			{
				if (replaceAll)
				{
						componentText = StringUtils.replaceAll(componentText, searchKey, replacementText,
							matchWord.isSelected(), matchCase.isSelected());
				}
				else
				{
					//take out carriage returns
					componentText = componentText.replaceAll("\\r", "");
					Range match;
					if (searchUp.isSelected())
						match = StringUtils.findPrevious(componentText, searchKey, componentToSearch.getSelectionStart(),
						matchWord.isSelected(), matchCase.isSelected());
					else
						match = StringUtils.findNext(componentText, searchKey, componentToSearch.getSelectionEnd(),
						matchWord.isSelected(), matchCase.isSelected());
					if (match == null)
					{
						ErrorUtils.showMessage("The text you searched for was not found.");
						return;
					}
					componentText =
						new StringBuffer().append(componentText.subSequence(0,match.getStartPosition())).append(replacementText).
							append(componentText.subSequence(match.getEndPosition(), componentText.length())).toString();
					selectionStart = match.getStartPosition();
					selectionEnd = match.getStartPosition() + replacementText.length();

				}
			}
			// setText replaces the whole document. This fires document events, which clear the
			// search results through the SearchObject listeners.
			componentToSearch.setText(componentText);
			componentToSearch.setSelectionStart(selectionStart);
			componentToSearch.setSelectionEnd(selectionEnd);
			componentToSearch.scrollRectToVisible(componentToSearch.modelToView(componentToSearch.getSelectionStart()));
		}
		catch(java.util.regex.PatternSyntaxException pse)
		{
			// Both regex paths compile the key, so bad syntax is shown as a plain message instead
			// of an error dialog.
			ErrorUtils.showMessage("Invalid regular expression syntax" + StringUtils.lineSeparator + pse);
		}
		catch (Exception e)
		{
			ErrorDialog.showException("FindDialog:replaceInTextComponent", e);
		}

	}

	/**Searches a text component line by line, from the selection in the chosen direction
	  or the whole text for find all, and adds the results to matches.
	*/
	private void searchInTextComponent(SearchObject searchIdentifier, JTextComponent componentTosearch, String searchKey, boolean findAll,DefaultListModel matches)
	{
		try
		{
		//always split on regular expression, the search may have non reg ex chars in it
			String splitRegex = "\\r?\\n";//cr newline
			int pos = 0;
			String searchData;
			int previousChars = 0;
			int previousLines = 0;
			//move the text to the line that we're starting the search from.
			if (findAll)
			{
				searchData = componentTosearch.getText();
			}
			else if (searchUp.isSelected())
			{
				pos = componentTosearch.getSelectionStart();
				// previousChars starts at the length of the text taken below, so the backward loop
				// can subtract line lengths from it to get each line's start offset.
				previousChars = pos;
				searchData = componentTosearch.getText(0, pos);//do not skip onto the next one
			}
			else
			{
				//data is from the selection end down.
				pos = componentTosearch.getSelectionEnd();
				previousChars = pos;
				if (pos > 0)
				{
					// Searching down covers only the text after the selection end. The line breaks
					// before it are counted so textLine stays an absolute line number. Example:
					// selection end 5 in "ab\ncd\nef" gives "ab\ncd" before it, which splits into 2
					// lines, so previousLines is 1.
					String[] previousLinesArray = componentTosearch.getText(0, pos).split(splitRegex, -1);
					previousLines = previousLinesArray.length-1;
				}
				searchData = componentTosearch.getText(pos, componentTosearch.getDocument().getLength()-pos);
			}
			String [] lines = searchData.split(splitRegex, -1);
			boolean searchForward = !searchUp.isSelected() || findAll;

			//search forwards mode
			if (searchForward)
			{
				for(int i=0; i < lines.length; i++)
				{
					//if they are searching backwards and it's a find all, that's ok.
					//just search the whole line.
					pos = 0;
					int searchPos = pos;
					int startMatch = matches.size();
					searchInText(searchIdentifier, lines[i], searchKey, searchPos, searchForward, findAll, matches);
					//adjust all new matches with the new line index and character start position index
					int numMatches = matches.size();
					for (int match=startMatch; match < numMatches; match++)
					{
						SearchResult curResult = (SearchResult)matches.get(match);
						// Offsets relative to the line become document offsets here. Example: find
						// all "c" in "ab\ncd". After line 0 previousChars is 3, so the hit at 0 in
						// line 1 is stored as 3 to 4 on line 1.
						curResult.startPos += previousChars;
						curResult.endPos += previousChars;
						curResult.textLine = previousLines +i;
					}
					//+1 for the eol
					previousChars += lines[i].length()+1;

					// Without find all, the first line with a hit ends the scan.
					if ((matches.size() > 0 && !findAll))
					{
						break;
					}

				}
			}
			else
			{
				for(int i=lines.length-1; i >=0; i--)
				{
					int searchPos = lines[i].length();
					int startMatch = matches.size();
					searchInText(searchIdentifier, lines[i], searchKey, searchPos, searchForward, findAll, matches);

					// Backward example: selection start 5 in "ab\ncd" gives searchData "ab\ncd" and
					// previousChars 5. Line "cd" begins at 5-2=3. One more is taken off for the
					// break, so line "ab" begins at 3-1-2=0.
					previousChars -= lines[i].length();
					//adjust all new matches with the new line index and character start position index
					int numMatches = matches.size();
					for (int match=startMatch; match < numMatches; match++)
					{
						SearchResult curResult = (SearchResult)matches.get(match);
						curResult.startPos += previousChars;
						curResult.endPos += previousChars;
						// textLine is the index itself because the searched text begins at offset
						// 0.
						curResult.textLine = i;
					}
					//-1 for the eol
					previousChars --;
					if ((matches.size() > 0 && !findAll))
					{
						break;
					}

				}
			}

		}
		catch (Exception e)
		{
			ErrorDialog.showException("FindDialog:searchInTextComponent", e);
		}

	}
/**Performs a search or replace operation.
	@param doReplace true for a replace operation, or false for a search operation
	@param showWarnings Display warnings if text could not be found or no text to find was selected
	@param findAll true to find or replace all matches instead of only the next one
*/
	public boolean doSearchReplace(boolean doReplace, boolean showWarnings, boolean findAll)
	{
	  // Results are cleared first so the list only ever holds matches from this run. The
	  // stop-at-first-match checks in the search helpers rely on it starting empty.
	  searchMatches.clear();
		if(textToFind.getSelectedItem() == null && showWarnings)
		{
			JOptionPane.showMessageDialog(null, "Please enter text to find.");
			return false;
		}

		String key = (String)textToFind.getSelectedItem();
		if (key.length() == 0 && showWarnings)
		{
			JOptionPane.showMessageDialog(null, "Please enter text to find.");
			return false;
		}
		//now see if we should add the key to the combo box
		boolean itemExists = false;
		int numTextToFind = textToFind.getItemCount();
		for (int i=0; i < numTextToFind; i++)
		{
			String currentSearchItem = (String)textToFind.getItemAt(i);
			if (currentSearchItem.equals(key))
			{

				itemExists = true;
				break;
			}
		}
		// A key is added to the dropdown history only once. The comparison is exact and case
		// sensitive.
		if (!itemExists)
		{
			textToFind.addItem(key);
		}

		//begin the search or replace
		int numObjectsToSearch = objectsToSearch.getSize();

		for (int i=0; i < numObjectsToSearch; i++)
		{
			// Only objects selected in the Search In list are searched or changed.
			if (objectsToSearchList.isSelectedIndex(i))
			{
				SearchObject curObject = (SearchObject)objectsToSearch.get(i);
				if (doReplace)
				{
					// replaceText exists only in the find-and-replace dialog, and this branch is
					// reached only from the Replace buttons, which only that dialog has.
					String replacementText = replaceText.getText();
					// Replacing works only in text components. Any other selected type ends the
					// loop with a RuntimeException.
					if (curObject.getSourceType()==curObject.SEARCH_SOURCE_TYPE_TEXT_COMPONENT)
						replaceInTextComponent((JTextComponent)curObject.getSearchObject(), key, replacementText, findAll);
					else
						throw new RuntimeException("Find Dialog is not set up to replace text in anything except Text Components");
				}
				else
				{
					if (curObject.getSourceType()==curObject.SEARCH_SOURCE_TYPE_TEXT_COMPONENT)
					{
						searchInTextComponent(curObject, (JTextComponent)curObject.getSearchObject(), key, findAll,searchMatches);
					}
					else if (curObject.getSourceType()==curObject.SEARCH_SOURCE_TYPE_FREEFORM_TEXT)
					{
						String textToSearch = (String)curObject.getSearchObject();
						int startPos = 0;
						// Free text searched up starts at its end. Its direction comes straight
						// from the radio buttons; find all does not force it forward here as it
						// does for tables and text components.
						if (searchUp.isSelected())
						{
							startPos = textToSearch.length();
						}
						searchInText(curObject, textToSearch, key, startPos, searchDown.isSelected(), findAll,searchMatches);
					}
					else if (curObject.getSourceType()==curObject.SEARCH_SOURCE_TYPE_TABLE)
					{
						searchInTable(curObject, (JTable)curObject.getSearchObject(), key, findAll ,searchMatches);
					}
					else
					{
						ErrorUtils.showMessage("Unknown Search Object Type");
					}
					//stop at the first object with a match unless finding all
					if (searchMatches.size()>0 && !findAll)
						break;
				}
			}
		}
		//searching was done, return the results as to wheter anything was found
		if (!doReplace)
		{
			int numMatches = searchMatches.size();
			if (numMatches == 0 && showWarnings)
			{
				ErrorUtils.showMessage("Text not found");
			}
			else
			{
				//clear out all selections.
				for (int i=0; i < numObjectsToSearch; i++)
				{
					SearchObject curObject = (SearchObject)objectsToSearch.get(i);
					curObject.clearSelections();
				}
				searchMatchesList.setSelectionInterval(0, numMatches - 1);
			}

			return numMatches>0;
		}
		else
			return true;

	}

	/**Implementation of the ListSelectionListener interface for when an entry
	in the search results window is changed*/
	public void valueChanged(javax.swing.event.ListSelectionEvent lse)
	{
		// Events are skipped while the selection is still changing, so the views are updated once
		// per change.
		if (lse.getValueIsAdjusting())
			return;
		if (searchMatchesList.getSelectedIndex()==-1)
			return;
		//clear out all selections.
		int numSearchObjects = objectsToSearch.getSize();
		for (int i=0; i < numSearchObjects; i++)
		{
			SearchObject curObject = (SearchObject)objectsToSearch.get(i);
			// Everything is cleared first because table results add to the table's row selection.
			// A text component keeps only the last result selected.
			curObject.clearSelections();
		}
		//call select on all the selected search results so that they are shown
		//and selected in the view.
		int numMatches = searchMatches.size();
		for (int i=0; i < numMatches; i++)
		{
			if (searchMatchesList.isSelectedIndex(i))
			{
				SearchResult curResult = (SearchResult)searchMatches.get(i);
				curResult.selectResult();
			}
		}

	}
	/**Cached script actions, rebuilt once they have been garbage collected*/
	private static java.lang.ref.WeakReference scriptActionsRef = null;
	protected static void initActions()
	{
		ArrayList scriptActions = new ArrayList();
    ScriptActionFactory.getInstance();
    scriptActions.addAll(ScriptActionFactory.getDefaultJFrameActions());

		HashMap focusableComponents = new HashMap();
		focusableComponents.put("Previous", null);
		scriptActions.add(new SAChangeFocus(focusableComponents));
		scriptActions.add(new SACheckActionEnabled(new String[] {"Whole Words Only", "Match Case" }));
		scriptActions.add(new SACheckListRow(new String[] {"Find", "Search In", "Search Results"}));
		scriptActions.add(new SACheckProperty(new String[] {
			"Find Text", "Find - Number of Rows", "Match Case", "Search Direction", "Search In - Number of Rows",
			"Search In - Selected Rows", "Search Results - Number of Rows", "Search Results - Selected Rows",
			"Use Regular Expressions", "Whole Words Only"}));
		scriptActions.add(new SACloseDialog(false));
		scriptActions.add(new SAEnterText("Find"));
		scriptActions.add(new SAFind());
		scriptActions.add(new SASelectListRow(new String[] {"Search In", "Search Results"}));
		scriptActions.add(new SASetCheckbox(new String[] {"Whole Words Only", "Match Case",
			"Use Regular Expressions"}));
		scriptActions.add(new SASetOption("Search Direction",new String[] {"Search Up", "Search Down"}));

		// The list is held weakly so it can be collected while unused; getStaticScriptActions
		// rebuilds it when needed.
		scriptActionsRef = new java.lang.ref.WeakReference(scriptActions);
	}
	/**@return a list of static script actions (actions that do not change from one Find instance to the next) */
	public static ArrayList getStaticScriptActions()
	{
		ArrayList actions = (scriptActionsRef == null) ? null : (ArrayList) scriptActionsRef.get();
		while (actions == null)
		{
			initActions();
			actions = (ArrayList) scriptActionsRef.get();
		}
		return actions;
	}

	/**
	 * @return the name of this dialog in scripts
	 */
	public static String getScriptableName()
	{
		return "Find Dialog";
	}
	/**@return the component that has a certain name. The name is the name of a local variable that can be checked or set in a script.
	Applies to focus change and show dialog actions*/
	public Scriptable getFocusChangeComponent(String changeName, Class changeClass)
	{
		// Every name resolves to this dialog.
		return this;
	}
	/**Method to display a dialog by name. @return Scriptable. This could either be a dialog or a given source object or another child dialog.*/
	public Scriptable showDialog(String dialogName, Class changeClass)
	{
		// Every name resolves to this dialog.
		return this;
	}
	/**
	 * @param controlName
	 * @return the screen component for the control with that name, or null if there is no such control for this object*/
	public java.awt.Component getControl(String controlName)
	{
		// These names match the control names given to the script actions in initActions.
		if (controlName.equals("Search In"))
			return objectsToSearchList;
		if (controlName.equals("Search Results"))
			return searchMatchesList;
		if (controlName.equals("Find"))
			return textToFind;
		if (controlName.equals("Whole Words Only"))
			return matchWord;
		if (controlName.equals("Match Case"))
			return matchCase;
		if (controlName.equals("Use Regular Expressions"))
			return regexMatching;
		if (controlName.equals("Search Up"))
			return searchUp;
		if (controlName.equals("Search Down"))
			return searchDown;
		return null;
	}
  /**
	 * Method to return the selected property or an underlying value interpretation
   * @param propertyName
   * @return if propertyName is not a valid property return null
   @see Scriptable#getPropertyValue(String)
   */
  public String getPropertyValue(String propertyName)
  {
		if (propertyName.equals("Find Text"))
			if (textToFind.getSelectedItem() == null)
				return "";
			else
				return (String)textToFind.getSelectedItem();
		if (propertyName.equals("Find - Number of Rows"))
			return Integer.toString(textToFind.getItemCount());
		if (propertyName.equals("Match Case"))
		{
			return Boolean.toString(matchCase.isSelected());
		}
		if (propertyName.equals("Search Direction"))
		{
			if (searchUp.isSelected())
				return "Search Up";
			else
				return "Search Down";
		}
		if (propertyName.equals("Search In - Number of Rows"))
		{
			return Integer.toString(objectsToSearchList.getModel().getSize());
		}
		if (propertyName.equals("Search In - Selected Rows"))
		{
			// Selected rows are returned as comma-separated 0-based indices, such as "0,2", or an
			// empty string when none are selected.
			int[] selectedRows = objectsToSearchList.getSelectedIndices();
			StringBuffer selectedRowsString = new StringBuffer();
			for (int i=0; i < selectedRows.length; i++)
			{
				if (i!=0)
					selectedRowsString.append(",");
				selectedRowsString.append(selectedRows[i]);
			}
			return selectedRowsString.toString();
		}
		if (propertyName.equals("Search Results - Number of Rows"))
			return Integer.toString(searchMatchesList.getModel().getSize());
		if (propertyName.equals("Search Results - Selected Rows"))
		{
			int[] selectedRows = searchMatchesList.getSelectedIndices();
			StringBuffer selectedRowsString = new StringBuffer();
			for (int i=0; i < selectedRows.length; i++)
			{
				if (i!=0)
					selectedRowsString.append(",");
				selectedRowsString.append(selectedRows[i]);
			}
			return selectedRowsString.toString();
		}
		if (propertyName.equals("Use Regular Expressions"))
			return Boolean.toString(regexMatching.isSelected());
		if (propertyName.equals("Whole Words Only"))
			return Boolean.toString(matchWord.isSelected());
		return null;
  }
  /**
	 * Method to return if a string is valid as a property value or if a non-string interpretation
   * should be employed. Non-strings are used to represent numbers.
   *
   * @param propertyName Name of the property to be checked. This property is gotten from scripts.
   * @return boolean true if the return type should be interpreted as a String.
   *
   * @see Scriptable#isPropertyAString(String)

   */
  public boolean isPropertyAString(String propertyName)
  {
		// The three row counts are numbers to scripts; every other property is text.
		if (propertyName.equals("Find - Number of Rows") ||
				propertyName.equals("Search In - Number of Rows") ||
				propertyName.equals("Search Results - Number of Rows"))
			return false;
		return true;
  }
  /**method to see if an action is enabled or not
	@param actionName name of the control to check
	@return boolean
	*/
	public boolean isActionEnabled(String actionName)
	{
		java.awt.Component actionComponent = getControl(actionName);
		// Names with no matching control count as enabled.
		if (actionComponent != null)
			return actionComponent.isEnabled();
		else
			return true;
	}

}
