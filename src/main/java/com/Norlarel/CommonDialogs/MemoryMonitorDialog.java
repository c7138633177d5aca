/*
 * Shows a window with two tabs: a live memory graph and a table of per-class allocation counts
 * kept by ObjectAllocationMonitor. The dialog registers itself as an Observer of the MemoryMonitor
 * singleton. Each notification calls MemoryPlot.replot, which rebuilds four curves from the
 * monitor's samples and writes peak and current usage, in MB, back into the dialog's fields and
 * labels. The allocation table is cleared and refilled on each refresh, with each row inserted at
 * the position the selected sort option gives. Observer registration is removed on OK, Cancel or
 * unload, and the scripting methods expose the same MB figures by property name.
 */
package com.Norlarel.CommonDialogs;

import com.Norlarel.Scripting.SACheckProperty;
import com.Norlarel.Scripting.SACloseDialog;
import com.Norlarel.Scripting.ScriptActionFactory;
import com.Norlarel.Scripting.Scriptable;
import com.Norlarel.Util.Closeable;
import com.Norlarel.Util.GUIUtil;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.zsLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import jcckit.GraphicsPlotCanvas2;
import jcckit.data.DataCurve;
import jcckit.data.DataPlot;
import jcckit.data.DataPoint;
import jcckit.plot.Plot;
import jcckit.util.ConfigParameters;
import jcckit.util.PropertiesBasedConfigData;

public class MemoryMonitorDialog extends GenericFrame implements Observer, Closeable, Scriptable {
	private JTabbedPane debugTabs;		
	private MemoryPlot plotter;
	/**
	 * Filled in by MemoryPlot.replot on each notification. These labels are created only when the
	 * plot builds without an IOException.
	 */
	JLabel peakMemoryUsageLabel;
	JLabel currentMemoryUsageLabel;
	private JButton reclaimMemory;

	private JTable objectAllocations;
	private DefaultTableModel objectAllocationsModel;
	private JCheckBox showOnlyActiveObjects;
	private JRadioButton sortByName;
	private JRadioButton sortByNumberAllocated;
	private JRadioButton sortByNumberDeallocated;
	private JRadioButton sortByNumberActive;	
	private JButton refreshAllocations;
	
	/**
	 * Usage figures in whole MB, recomputed from the full sample list on every replot and returned
	 * by getPropertyValue for Current and Peak Memory Usage. Both stay 0 until the first
	 * notification.
	 */
	long peakUsage = 0;
	long currentUsage = 0;
	/**
	 * Set as the last step of finishInitialization. update ignores notifications until then,
	 * because replot writes to the plotter, fields and labels that setupInterface builds.
	 */
	private boolean initializationFinished = false;
	
	public MemoryMonitorDialog(JFrame owner) {
		super("Memory Monitor", 1);
		finishInitialization();
	}
	
	public MemoryMonitorDialog(JDialog owner) {
		super("Memory Monitor", 1);
		finishInitialization();		
	}

	/**
	 * Pairs with the objectAllocated call in finishInitialization, so this class's active count in
	 * the allocation table drops once a dialog is collected.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		ObjectAllocationMonitor.objectDeallocated(getClass());
	}
	
	/**
	 * Stops observer notifications before dropping the plot and table model, so no later update
	 * call reaches the released plotter.
	 */
	public void unload() {
		MemoryMonitor.getInstance().deleteObserver(this);
		this.plotter = null;
		this.objectAllocationsModel = null;
	}
	
	private void finishInitialization() {
		// Records one allocation for this class; finalize records the matching deallocation.
		ObjectAllocationMonitor.objectAllocated(getClass());
		setupInterface();
		getSize();
		initializationFinished = true;
	}
	
	/**
	 * Each tab builder creates its own controls, so building the graph tab is also what registers
	 * this dialog with MemoryMonitor.
	 */
	protected JComponent getContentComponent() {
		debugTabs = new JTabbedPane();
		
		// First add memory graph
		debugTabs.add("Memory Graph", getMemoryGraphComponent());
		
		// Now add object allocations
		debugTabs.add("Object Allocations", getObjectAllocationComponent());
		
		return debugTabs;
	}
	
	protected JComponent getObjectAllocationComponent() {
		JPanel contents = new JPanel(new BorderLayout());
		
		// One listener is shared by every sort radio button, the active-only checkbox and the
		// refresh button, so any change to the options rebuilds the whole table.
		ActionListener refreshAction = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				refreshObjectAllocations();
			}
		};
		
		// Now add object allocation table
		objectAllocationsModel = new DefaultTableModel(new Object[][] {}, new String[] { "Class", "Allocated", "Deallocated", "Active" });
		objectAllocations = new JTable(objectAllocationsModel);
		objectAllocations.getColumnModel().getColumn(0).setPreferredWidth(300);
		contents.add(new JScrollPane(objectAllocations), BorderLayout.CENTER);
		
		//Now add refresh to south
		refreshAllocations = new JButton("Refresh Allocations");
		refreshAllocations.addActionListener( refreshAction );
		
		// Now add the control panel
		JPanel displayOptionsPanel = new JPanel(new GridBagLayout());
		displayOptionsPanel.setBorder(BorderFactory.createTitledBorder("Display Options"));

		// Add the sort by options
		ButtonGroup sortOptions = new ButtonGroup();
		
		sortByName = new JRadioButton("Sort by name");
		sortOptions.add(sortByName);
		// Name order is the starting selection, so getNewAllocationRow finds a selected sort
		// option on the very first fill.
		sortByName.setSelected(true);
		sortByName.addActionListener( refreshAction );
		GUIUtil.addToGridBag(displayOptionsPanel, sortByName, 0, 0, GUIUtil.getResizeNoneConstraints());

		sortByNumberAllocated = new JRadioButton("Sort by num allocated");
		sortOptions.add(sortByNumberAllocated);
		sortByNumberAllocated.addActionListener( refreshAction );
		GUIUtil.addToGridBag(displayOptionsPanel, sortByNumberAllocated, 1, 0, GUIUtil.getResizeNoneConstraints());
		
		sortByNumberDeallocated = new JRadioButton("Sort by num deallocated");
		sortOptions.add(sortByNumberDeallocated);
		sortByNumberDeallocated.addActionListener( refreshAction );
		GUIUtil.addToGridBag(displayOptionsPanel, sortByNumberDeallocated, 2, 0, GUIUtil.getResizeNoneConstraints());
		
		sortByNumberActive = new JRadioButton("Sort by num active");
		sortOptions.add(sortByNumberActive);		
		sortByNumberActive.addActionListener( refreshAction );
		GUIUtil.addToGridBag(displayOptionsPanel, sortByNumberActive, 3, 0, GUIUtil.getResizeNoneConstraints());
		
		// Add the additional controls
		showOnlyActiveObjects = new JCheckBox("Show only active objects");
		showOnlyActiveObjects.addActionListener( refreshAction );
		GUIUtil.addToGridBag(displayOptionsPanel, showOnlyActiveObjects, 0, 1, GUIUtil.getResizeNoneConstraints());
		
		GUIUtil.addToGridBag(displayOptionsPanel, refreshAllocations, 1, 1, GUIUtil.getResizeNoneConstraints());
		contents.add(displayOptionsPanel, BorderLayout.SOUTH);
		
		// The table is filled only after every option control exists, because
		// refreshObjectAllocations reads showOnlyActiveObjects and getNewAllocationRow reads the
		// sort buttons.
		refreshObjectAllocations();
				
		return contents;
	}
	
	/**
	 * Builds the jcckit plot configuration as key/value properties. The x axis spans 0 to 600
	 * because replot places sample i at x = i. The y axis runs from 0 to the JVM's maximum heap in
	 * MB; for example, a 512 MB maximum gives maxMemory()/1048576 = 512. If MemoryPlot cannot be
	 * built, the IOException is logged and the panel is returned without a plot, observer, labels
	 * or reclaim button.
	 */
	protected JComponent getMemoryGraphComponent() {
		JPanel contents = new JPanel(new GridBagLayout());
		
		try {			
			// First add memory graph
			Properties plotConfiguration = new Properties();
			plotConfiguration.put("background", "0xffffff");

			// Set up default coordinate system
			plotConfiguration.put("defaultCoordinateSystem/grid", "true");
			plotConfiguration.put("defaultCoordinateSystem/ticLength", "0");
			plotConfiguration.put("defaultCoordinateSystem/ticLabelAttributes/fontSize", "0.025");
			plotConfiguration.put("defaultCoordinateSystem/ticLabelAttributes/fontStyle", "bold");
			plotConfiguration.put("defaultCoordinateSystem/axisAttributes/lineColor", "255");
			plotConfiguration.put("defaultCoordinateSystem/axisAttributes/lineThickness", "0.002");
			plotConfiguration.put("defaultCoordinateSystem/axisLabelAttributes/fontSize", "0.035");
			plotConfiguration.put("defaultCoordinateSystem/axisLabelAttributes/fontStyle", "bold");

			// Set up x axis
			plotConfiguration.put("plot/coordinateSystem/xAxis/", "defaultCoordinateSystem/");
			plotConfiguration.put("plot/coordinateSystem/xAxis/minimum", "0");
			plotConfiguration.put("plot/coordinateSystem/xAxis/maximum", "600");
			plotConfiguration.put("plot/coordinateSystem/xAxis/axisLabel", "Time");
			plotConfiguration.put("plot/coordinateSystem/xAxis/ticLabelFormat", "%d");

			// Set up y axis
			plotConfiguration.put("plot/coordinateSystem/yAxis/", "defaultCoordinateSystem/");
			plotConfiguration.put("plot/coordinateSystem/yAxis/minimum", "0");
			
			int currentMaxMemory = (int)(Runtime.getRuntime().maxMemory() / 1048576);
			plotConfiguration.put("plot/coordinateSystem/yAxis/maximum", Integer.toString(currentMaxMemory));
			plotConfiguration.put("plot/coordinateSystem/yAxis/logScale", "false");
			plotConfiguration.put("plot/coordinateSystem/yAxis/axisLabel", "Memory (MB)");
			plotConfiguration.put("plot/coordinateSystem/yAxis/ticLabelFormat", "%d");
			
			// Set up legend
			plotConfiguration.put("plot/legend/boxAttributes/fillColor", "0xe0ffff");
			plotConfiguration.put("plot/legend/boxAttributes/lineThickness", "0.0025");
			plotConfiguration.put("plot/legend/titleAttributes/fontName", "Serif");
			plotConfiguration.put("plot/legend/titleAttributes/fontStyle", "bold");
			plotConfiguration.put("plot/legend/titleAttributes/fontSize", "0.02");
			plotConfiguration.put("plot/legend/curveTitleAttributes/fontStyle", "italic");
			plotConfiguration.put("plot/legend/curveTitleAttributes/fontSize", "0.02");
			
					
			plotter = new MemoryPlot(this, plotConfiguration);
			// Registered only after the plot exists, since every notification calls
			// plotter.replot.
			MemoryMonitor.getInstance().addObserver(this);
			
			JPanel plotPanel = plotter.getGraphicsJPanel();
			plotPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			
			GUIUtil.addToGridBag(contents, plotPanel, 0, 0, GUIUtil.getResizeBothConstraints(3, 1));

			// Now add the peak memory usage label
			peakMemoryUsageLabel = new JLabel("Peak Memory Usage 0 MB");
			GUIUtil.addToGridBag(contents, peakMemoryUsageLabel, 0, 1, GUIUtil.getResizeHorizontalConstraints());
			
			// Now add the current memory usage label
			currentMemoryUsageLabel = new JLabel("Current Memory Usage 0 MB");
			GUIUtil.addToGridBag(contents, currentMemoryUsageLabel, 1, 1, GUIUtil.getResizeHorizontalConstraints());

			// Now add the reclaim button
			reclaimMemory = new JButton("Reclaim Memory");
			reclaimMemory.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// System.gc only requests a collection from the JVM. Any drop shows in the
					// curves only once later samples are plotted.
					System.gc();
				}
			});
			GUIUtil.addToGridBag(contents, reclaimMemory, 2, 1, GUIUtil.getResizeHorizontalConstraints());
		} catch (IOException ioe) {
			zsLogger.write("Unable to create MemoryPlot due to error " + ioe);			
		}		
		
		return contents;
	}
	
	protected String getHelpName() {
		return "memory_monitor";
	}		
	
	/**
	 * Unregisters before the base class closes the dialog, so MemoryMonitor stops driving replot
	 * on a dialog that is closing.
	 */
	public void doCancel() {
		MemoryMonitor.getInstance().deleteObserver(this);
		super.doCancel();
	}

	/**
	 * Unregisters before the base class closes the dialog, so MemoryMonitor stops driving replot
	 * on a dialog that is closing.
	 */
	public void doOK() {
		MemoryMonitor.getInstance().deleteObserver(this);		
		super.doOK();
	}

	protected void updateObjects() {
	}

	/**
	 * Clears every row, then builds one row for each class key in
	 * ObjectAllocationMonitor.objectAllocations. Active is allocated minus deallocated; for
	 * example, 7 allocated and 4 deallocated give 3 active. Rows with 0 active are skipped while
	 * the checkbox is selected. The rest are inserted at the index from getNewAllocationRow, so
	 * the table stays ordered as rows arrive.
	 */
	public void refreshObjectAllocations() {
		// First clear contents of the table
		objectAllocationsModel.setRowCount(0);
		
		
		// Generate list of classes that were allocated 
		ArrayList classesAllocated = new ArrayList(ObjectAllocationMonitor.objectAllocations.keySet());
		
		// Insert each class at its sorted position
		Iterator classIterator = classesAllocated.iterator();
		while (classIterator.hasNext()) {
			Class curClass = (Class) classIterator.next();
			Object rowData[] = new Object[4];
			
			rowData[0] = curClass.getName();
			
			Long currentAllocation = (Long) ObjectAllocationMonitor.objectAllocations.get(curClass);
			rowData[1] = currentAllocation;
			
			Long currentDeallocation = (Long) ObjectAllocationMonitor.objectDeallocations.get(curClass);
			// A class with no deallocation entry is treated as having 0 deallocations, so its
			// active count equals its allocated count.
			if (currentDeallocation == null)
				currentDeallocation = new Long(0);
			rowData[2] = currentDeallocation;		
			
			Long activeObjects = new Long(currentAllocation.longValue() - currentDeallocation.longValue());
			rowData[3] = activeObjects;
			
			// Check to see if only active objects were asked to view
			if (showOnlyActiveObjects.isSelected() && (activeObjects.longValue() == 0) )
				continue;				
			
			// Add to model at the sorted position
			objectAllocationsModel.insertRow(getNewAllocationRow(rowData), rowData);
		}
	}
	
	/**
	 * Finds the insertion index by scanning the rows already present and comparing only the column
	 * of the selected sort option. Names go in ascending order: the new row lands before the first
	 * name that compares greater or equal. Counts go in descending order: the new row lands before
	 * the first row whose value is less than or equal. For example, active counts 9, 5, 2 and a
	 * new 5 give index 1. With no such row, or an empty table, it returns the row count and the
	 * row is appended.
	 */
	public int getNewAllocationRow(Object rowData[]) {
		int rowCount = objectAllocationsModel.getRowCount();
		
		for (int i=0; i < rowCount; i++) {
			if (sortByName.isSelected()) {
				String curName = (String) objectAllocationsModel.getValueAt(i, 0);
				if (curName.compareTo((String)rowData[0]) >= 0)
					return i;
			} else if (sortByNumberAllocated.isSelected()) {
				Long curValue = (Long) objectAllocationsModel.getValueAt(i, 1);
				if (curValue.compareTo((Long)rowData[1]) <= 0)
					return i;				
			} else if (sortByNumberDeallocated.isSelected()) {
				Long curValue = (Long) objectAllocationsModel.getValueAt(i, 2);
				if (curValue.compareTo((Long)rowData[2]) <= 0)
					return i;				
			} else if (sortByNumberActive.isSelected()) {
				Long curValue = (Long) objectAllocationsModel.getValueAt(i, 3);
				if (curValue.compareTo((Long)rowData[3]) <= 0)
					return i;				
			}
		}
		
		return objectAllocationsModel.getRowCount();
	}
	
	class ClassSorter implements Comparator {
		public int compare(Object o1, Object o2) {
			return o1.toString().compareTo(o2.toString());
		}
	}
	
	/**
	 * Called by MemoryMonitor as its Observable. After initialization, every notification redraws
	 * the whole graph from the current sample list.
	 */
	public void update(Observable o, Object arg) {
		if (initializationFinished)
			plotter.replot();
	}
	
	/**
	 * Chart canvas that keeps no sample state of its own. Each replot reads the full sample list
	 * from MemoryMonitor and writes its results into the owning dialog.
	 */
	private static class MemoryPlot extends GraphicsPlotCanvas2 {	    
		private final MemoryMonitorDialog owner;		
		
		MemoryPlot(MemoryMonitorDialog owner, Properties props) throws IOException {
	        super(new ConfigParameters(new PropertiesBasedConfigData(props)));
	        this.owner = owner;
			ObjectAllocationMonitor.objectAllocated(getClass());
		}
		
		public void finalize() throws Throwable {
			super.finalize();
			ObjectAllocationMonitor.objectDeallocated(getClass());
		}			
		
		/**
		 * Builds a fresh DataPlot on each call, so the graph always matches the monitor's whole
		 * sample list. Values go from bytes to whole MB by integer division; total 268435456 and
		 * free 100663296 give used (268435456 - 100663296) / 1048576 = 160. Peak is the largest
		 * used value over all samples, and current is the used value of the last sample. Both
		 * reset to 0 first, so with no samples both labels read 0 MB.
		 */
		private void replot() {
			final DataPlot plot = new DataPlot();
			
			DataCurve totalCurve = new DataCurve("Total");
			DataCurve usedCurve = new DataCurve("Used");
			// The curve titled Allocated plots each sample's maxMemory, while Total plots
			// totalMemory.
			DataCurve maxCurve = new DataCurve("Allocated");
			DataCurve freeCurve = new DataCurve("Free");
			
			// One x unit per sample index, matching the 0 to 600 x-axis range set in
			// getMemoryGraphComponent.
			double dx = 1.0;
			
			MemoryMonitor monitor = MemoryMonitor.getInstance();
			owner.peakUsage = 0;
			owner.currentUsage = 0;
			
			int samplesSize = monitor.samples.size();
			for (int i=0; i < samplesSize; i++) {
				MemorySample curSample = (MemorySample) monitor.samples.get(i);				
				totalCurve.addElement(new DataPoint(dx * i, curSample.totalMemory / 1048576));
				maxCurve.addElement(new DataPoint(dx * i, curSample.maxMemory / 1048576));
				
				long freeMemory = curSample.freeMemory / 1048576;
				freeCurve.addElement(new DataPoint(dx * i, freeMemory));
				
				long usedMemory = (curSample.totalMemory - curSample.freeMemory) / 1048576;
				usedCurve.addElement(new DataPoint(dx * i, usedMemory));
				
				if (usedMemory > owner.peakUsage)
					owner.peakUsage = usedMemory;
			}
			
			if (monitor.samples.size() > 0) {
				MemorySample curSample = (MemorySample) monitor.samples.get(monitor.samples.size()-1);
				owner.currentUsage = (curSample.totalMemory - curSample.freeMemory) / 1048576;
			}
			owner.peakMemoryUsageLabel.setText("Peak Memory Usage " + owner.peakUsage + " MB");
			owner.currentMemoryUsageLabel.setText("Current Memory Usage " + owner.currentUsage + " MB");			
			
			// Add curves to plot
			plot.addElement(totalCurve);
			plot.addElement(usedCurve);
			plot.addElement(maxCurve);
			plot.addElement(freeCurve);			
			
			// The previous Plot is captured before connect installs the new one. This canvas then
			// stops listening to the old Plot, so it no longer receives that plot's events.
			final Plot curPlot = this.getPlot(); 
			connect(plot);
			if (curPlot != null)
				curPlot.removePlotListener(this);
		}
	}

	// >>>>> BEGIN SCRIPTING ENGINE CODE <<<<<
	
	private static WeakReference scriptActionsRef = null;
	
	/**
	 * Builds the action list from the default JDialog actions, a close-dialog action, a property
	 * check over the five names that getPropertyValue answers, and the reclaim-memory action. The
	 * list is held only through a WeakReference, so it can be collected whenever no caller still
	 * holds it.
	 */
	protected static void initActions() {				
		ArrayList scriptActions = new ArrayList();		
		
		ScriptActionFactory.getInstance();
		scriptActions.addAll(ScriptActionFactory.getDefaultJDialogActions(true));		
		scriptActions.add(new SACloseDialog(false));
		
		scriptActions.add(new SACheckProperty(new String[] {
				"Allocated Memory", "Current Memory Usage", "Free Memory", 
				"Peak Memory Usage", "Total Memory Available"} ));
		scriptActions.add(new SAReclaimMemory());
					
		scriptActionsRef = new WeakReference(scriptActions);
	}	
	
	public static ArrayList getStaticScriptActions() {
		// Initialize script actions if not already initialized
		ArrayList scriptActions = (scriptActionsRef == null) ? null : (ArrayList) scriptActionsRef.get();
		// The loop repeats because the freshly built list is only weakly reachable and may be
		// cleared before get reads it. Without the loop, that case would return null.
		while (scriptActions == null) {
			initActions();
			scriptActions = (ArrayList) scriptActionsRef.get();
		}
		
		return scriptActions;
	}	
	
	/**
	 * Return a string containing the name of this Scriptable item.  This should
	 * uniquely identify this item.
	 */
	 public static String getScriptableName() {
		return "Memory Monitor Dialog";
	}
	
	public Scriptable getFocusChangeComponent(String changeName, Class changeClass) {
		// Every focus-change request resolves to this dialog itself, whatever name or class is
		// passed.
		return this;
	}
	
	public Scriptable showDialog(String dialogName, Class changeClass) {
		// Every dialog request resolves to this dialog itself, whatever name or class is passed.
		return this;
	}	
	
	/**
	 * This method returns a Component Scriptable that can be used
	 * as a control.
	 * @param controlName - Name of the control whose Component is to be retrieved.
	 */
	public Component getControl(String controlName) {
		// No control is exposed, whatever controlName is passed.
		return null;
	}	
	
	/**
	 * Retrieves the value of the given property and returns it as a string.
	 * @param propertyName - Name of property to be retreived.
	 * @return The property value in MB, or null if no property found.
	 */
	public String getPropertyValue(String propertyName) {
		// Allocated Memory (totalMemory), Free Memory and Total Memory Available (maxMemory) are
		// read live from the Runtime. Current and Peak Memory Usage return the figures from the
		// last replot. Names must match exactly, including case, and any other name gives null.
		Runtime curRuntime = Runtime.getRuntime();

		if (propertyName.equals("Allocated Memory")) {
			return Long.toString( curRuntime.totalMemory() / 1048576);
		} else if (propertyName.equals("Current Memory Usage")) {
			return Long.toString(this.currentUsage);
		} else  if (propertyName.equals("Free Memory")) {
			return Long.toString( curRuntime.freeMemory() / 1048576);
		} else  if (propertyName.equals("Peak Memory Usage")) {
			return Long.toString(this.peakUsage);
		} else if (propertyName.equals("Total Memory Available")) {
			return Long.toString( curRuntime.maxMemory() / 1048576);
		} else {
			return null;
		}			
	}

	/**
	 * This method should return true if this property can be represented by a string (in
	 * other words it is not a list or another script object).
	 * @param propertyName - Name of property to be tested if it is a string.
	 * @return True if this property can be represented as a string.
	 */
	public boolean isPropertyAString(String propertyName) { return false; }
	
	/**
	 * Every action name is reported as enabled.
	 */
	public boolean isActionEnabled(String actionName) { return true; }
	
	// >>>>> END SCRIPTING ENGINE CODE <<<<<
}
