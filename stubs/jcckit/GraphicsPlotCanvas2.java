package jcckit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import jcckit.data.DataPlot;
import jcckit.graphic.GraphicalElement;
import jcckit.plot.Plot;
import jcckit.plot.PlotCanvas;
import jcckit.plot.PlotEvent;
import jcckit.renderer.Graphics2DRenderer;
import jcckit.renderer.Transformation;
import jcckit.util.ConfigParameters;

/**
 * Small working replacement for the Swing plot canvas jcckit.GraphicsPlotCanvas2, which the
 * jcckit copy inside plantuml lacks (the standalone JCCKit is served by no registry). It is a
 * PlotCanvas whose Swing panel paints the connected plot with plantuml's Graphics2DRenderer.
 * MemoryMonitorDialog draws its memory graph with it.
 */
public class GraphicsPlotCanvas2 extends PlotCanvas
{
    private final Color background;
    private final Color foreground;
    private final JPanel panel;

    public GraphicsPlotCanvas2(ConfigParameters config)
    {
        super(config);
        background = config.getColor("background", Color.white);
        foreground = config.getColor("foreground", Color.black);
        panel = new JPanel()
        {
            protected void paintComponent(Graphics g)
            {
                Graphics2D g2 = (Graphics2D) g.create();
                try
                {
                    paintPlot(g2, getWidth(), getHeight());
                }
                finally
                {
                    g2.dispose();
                }
            }
        };
        panel.setBackground(background);
    }

    /**
     * The panel that shows the plot; it repaints whenever the plot changes.
     */
    public JPanel getGraphicsJPanel()
    {
        return panel;
    }

    /**
     * Paints background, coordinate system, curves, annotation and legend into a width x height
     * area of g. It runs on the event thread while connect may run on another one, so both hold
     * this canvas's lock.
     */
    private synchronized void paintPlot(Graphics2D g, int width, int height)
    {
        g.setColor(background);
        g.fillRect(0, 0, width, height);

        new Transformation(width, height, getPaper(), getHorizontalAnchor(), getVerticalAnchor()).apply(g);
        // The renderer takes its default colour from g when it is initialized.
        g.setColor(foreground);
        Graphics2DRenderer renderer = new Graphics2DRenderer().init(g);

        Plot plot = getPlot();
        plot.getCoordinateSystem().renderWith(renderer);
        GraphicalElement[] curves = plot.getCurves();
        for (int i = 0; i < curves.length; i++)
        {
            curves[i].renderWith(renderer);
        }
        GraphicalElement annotation = plot.getAnnotation();
        if (annotation != null)
        {
            annotation.renderWith(renderer);
        }
        if (plot.isLegendVisible())
        {
            plot.getLegend().renderWith(renderer);
        }
    }

    /**
     * Repaints after connecting, since a caller may have removed this canvas from the plot's
     * listeners; repaint may be called from any thread.
     */
    public synchronized void connect(DataPlot dataPlot)
    {
        super.connect(dataPlot);
        panel.repaint();
    }

    public void plotChanged(PlotEvent event)
    {
        panel.repaint();
    }
}
