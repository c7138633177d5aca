package com.Norlarel.CommonDialogs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.Norlarel.zsDuplicateHunter.zsDuplicateHunterMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.PrintStream;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MemoryMonitorDialogTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final PrintStream out = System.out;
	private final PrintStream err = System.err;
	private final String applicationDir = System.getProperty("application_dir");
	private ApplicationFrame frame;

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (frame != null && frame.memoryMonitorDialog != null)
					frame.memoryMonitorDialog.doCancel();
				if (frame != null)
					frame.dispose();
			}
		});
		System.setOut(out);
		System.setErr(err);
		if (applicationDir == null)
			System.clearProperty("application_dir");
		else
			System.setProperty("application_dir", applicationDir);
	}

	/**
	 * Help > Memory Monitor... opens the monitor, whose graph panel paints the four sampled
	 * curves across the plot, with dark axis text.
	 */
	@Test
	public void helpMenuOpensMonitorThatPlotsSamples() throws Exception {
		// The frame writes its log into application_dir.
		System.setProperty("application_dir", temp.getRoot().getPath());
		// About five minutes of samples, so each curve spans half of the 600-sample axis.
		MemoryMonitor monitor = MemoryMonitor.getInstance();
		for (int i = 0; i < 300; i++)
			monitor.samples.add(0, new MemorySample());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new zsDuplicateHunterMain();
				JMenu help = frame.getHelpMenu();
				for (int i = 0; i < help.getItemCount(); i++) {
					JMenuItem item = help.getItem(i);
					if (item != null && "Memory Monitor...".equals(item.getText()))
						item.doClick();
				}
			}
		});
		final MemoryMonitorDialog dialog = frame.memoryMonitorDialog;
		assertNotNull("Memory Monitor... opened no dialog", dialog);
		assertTrue(dialog.isVisible());

		// The monitor replots on its next one-second sample.
		for (int i = 0; i < 50 && dialog.peakUsage == 0; i++)
			Thread.sleep(100);
		assertTrue("no replot after a sample", dialog.peakUsage > 0);
		// No further samples, so no replot swaps the curves while the graph is painted below.
		monitor.sampleTimer.cancel();
		Thread.sleep(500);

		final BufferedImage[] image = new BufferedImage[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JPanel graph = findGraphPanel(dialog.getContentPane());
				assertNotNull("no graph panel", graph);
				image[0] = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image[0].createGraphics();
				graph.paint(g);
				g.dispose();
			}
		});

		BufferedImage img = image[0];
		assertTrue("graph panel too small: " + img.getWidth(), img.getWidth() > 100 && img.getHeight() > 100);
		// jcckit's line colours for Total, Used, Allocated and Free, in that order. Each shows
		// at least in the legend. Allocated (the heap limit, along the top) and Free (drawn last)
		// must run far beyond their short legend samples; Total and Used may lie under them.
		String[] names = { "Total", "Used", "Allocated", "Free" };
		int[] colours = { 0xcc0000, 0xcccc00, 0x00cc00, 0x00cccc };
		int[] minX = new int[4], maxX = new int[4];
		java.util.Arrays.fill(minX, Integer.MAX_VALUE);
		java.util.Arrays.fill(maxX, -1);
		int dark = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				int rgb = img.getRGB(x, y) & 0xffffff;
				if (rgb == 0)
					dark++;
				for (int c = 0; c < 4; c++) {
					if (rgb == colours[c]) {
						minX[c] = Math.min(minX[c], x);
						maxX[c] = Math.max(maxX[c], x);
					}
				}
			}
		}
		for (int c = 0; c < 4; c++)
			assertTrue(names[c] + " not drawn", maxX[c] >= 0);
		assertTrue("Allocated curve spans " + (maxX[2] - minX[2]) + " px", maxX[2] - minX[2] > img.getWidth() / 4);
		assertTrue("Free curve spans " + (maxX[3] - minX[3]) + " px", maxX[3] - minX[3] > img.getWidth() / 4);
		assertTrue("no axis text drawn", dark > 100);
	}

	private static JPanel findGraphPanel(Container parent) {
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JPanel && ((JComponent) children[i]).getBorder() instanceof BevelBorder)
				return (JPanel) children[i];
			if (children[i] instanceof Container) {
				JPanel found = findGraphPanel((Container) children[i]);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
