/*
 * Captures the scripted component's on-screen pixels to an image file and can also write a scaled
 * thumbnail next to it. run wraps the work in a Runnable and passes it to
 * SwingUtilities.invokeAndWait, so the capture happens on the event dispatch thread while run
 * waits. The Runnable and run share one ScriptResult, which starts as passed. Each failure path
 * marks it failed and sets its notes before returning early.
 */
package com.Norlarel.Scripting;

import com.Norlarel.FileIO.IOUtil;
import com.Norlarel.Util.zsLogger;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SAScreenshot extends ScriptAction
{
  public SAScreenshot()
  {
    initParameters();
  }

  public void initParameters()
  {
    parameters.add(new ScriptActionParameter("Filename", ""));
    parameters.add(new ScriptActionParameter("Format", "PNG",  javax.imageio.ImageIO.getWriterFormatNames()));
    parameters.add(new ScriptActionParameter("Create Thumbnail", "no",  new String[] {"yes", "no"} ));
    parameters.add(new ScriptActionParameter("Max Thumbnail Size", "100"));
  }

  public String getName()
  {
    return "Take Screenshot";
  }

  public boolean runOnEventDispatch()
  {
    return false;
  }

  public ScriptResult run(final Scriptable scriptObject, final ArrayList parameters, final ArrayList scriptVariables, final StringBuffer result)
  {
    // Declared final so the anonymous Runnable can change it; whatever it holds when invokeAndWait
    // returns becomes the action's result.
    final ScriptResult finalResult = new ScriptResult(true, "", scriptObject);
    Runnable screenCaptureRunner = new Runnable() {
      public void run()
      {
        try
        {
          if(scriptObject instanceof Component)
          {
            Component captureComponent = (Component)scriptObject;
            Robot robot = new Robot();

            // Capture the contents of the component.
            Rectangle originalBounds = captureComponent.getBounds();
            Rectangle componentBounds = originalBounds;
            // JDialog and JFrame bounds are used as given. Other components get their own
            // origin converted to screen coordinates; componentBounds is the same object as
            // originalBounds, so both change.
            if(!(captureComponent instanceof JDialog || captureComponent instanceof JFrame))
            {
              componentBounds.setLocation(0, 0);
              componentBounds = convertRectangleToScreen(captureComponent, componentBounds);
            }

            // Bringing a window to the front keeps other windows from covering the area Robot
            // reads.
            if(captureComponent instanceof Window)
            {
                Window window = (Window)captureComponent;
                window.toFront();
            }

            // Paints the component through its own Graphics right away, before Robot reads the
            // screen.
            captureComponent.update(captureComponent.getGraphics());
            // createScreenCapture throws IllegalArgumentException for a rectangle with zero width
            // or height. The catch below turns that into a failed result, so the thumbnail
            // arithmetic never divides by zero.
            BufferedImage image = robot.createScreenCapture(componentBounds);

            if (image == null)
            {
              finalResult.setPassed(false);
              finalResult.notes = "The program was unable to create a screen capture of the component.";
              return;
            }

            // Write out the current component's screen capture.
            File file = new File(getParameterValue(parameters, "Filename", scriptVariables));
            // A bare name such as shot.png has no parent directory, so it is rejected here instead
            // of being written to the working directory.
            if(file == null || file.getParentFile() == null)
            {
              finalResult.setPassed(false);
              finalResult.notes = "The specified filename was not a valid filename.  Make sure path separators are correct.";
              return;
            }
            if(!file.getParentFile().exists())
            {
              boolean success = file.getParentFile().mkdirs();
              if(! success)
              {
                finalResult.setPassed(false);
                finalResult.notes = "The program was unable to create the directories to contain " + file + ".";
                return;
              }
            }
            javax.imageio.ImageIO.getWriterFormatNames();
            // ImageIO.write returns false when no writer matches the chosen format name, and that
            // is reported as a failure.
            boolean success = javax.imageio.ImageIO.write(image, getParameterValue(parameters, "Format", scriptVariables), file);
            if(! success)
            {
              finalResult.setPassed(false);
              finalResult.notes = "The program was unable to write the file " + file + ".";
              return;
            }

            String createThumbnail = getParameterValue(parameters, "Create Thumbnail", scriptVariables);
            // A null value also counts as yes, so a thumbnail is made unless the parameter holds
            // some other text.
            if(createThumbnail == null || createThumbnail.equals("yes"))
            {
              // Create and write out a thumbnail if requested.
              int maxSize = 100;
              String maxSizeString = getParameterValue(parameters, "Max Thumbnail Size", scriptVariables);
              if(maxSizeString != null)
              {
                try
                {
                  maxSize = Integer.parseInt(maxSizeString);
                }
                catch(NumberFormatException nfe)
                {
                  finalResult.setPassed(false);
                  finalResult.notes = "The Max Thumbnail Size specified must be an integer. Value specified was " + maxSizeString;
                  return;
                }
              }
              double thumbWidth = (double)maxSize;
              double thumbHeight = (double)maxSize;
              // Worked example with maxSize 100 and bounds 400 by 200: the width is larger, so
              // thumbHeight becomes 200 / 400 * 100 = 50 while thumbWidth stays 100, and both
              // scale factors below come out as 0.25. A square capture becomes 100 by 100.
              if(componentBounds.width == componentBounds.height)
              {
                // square: both sides stay at the maximum size.
              }
              else if(componentBounds.width > componentBounds.height) // modify the height
              {
                thumbHeight = (double)componentBounds.height/(double)componentBounds.width * thumbWidth;
              }
              else // modify the width
              {
                thumbWidth = (double)componentBounds.width/(double)componentBounds.height * thumbHeight;
              }
              AffineTransform transform = new AffineTransform();
              double scaleX = thumbWidth / (double)componentBounds.width;
              double scaleY = thumbHeight / (double)componentBounds.height;
              transform.scale(scaleX, scaleY);
              AffineTransformOp transformOp = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
              image = transformOp.filter(image, null);
              
              String truncatedFileName = file.getName();
              // For shot.png the dot index is 4, which gives base shot and extension .png, so the
              // thumbnail is shot-thumb.png. A name with no dot, such as shot, gets an empty
              // extension and becomes shot-thumb.
              int dotIndex = truncatedFileName.lastIndexOf(".");
              if(dotIndex < 0)
              {
                dotIndex = truncatedFileName.length();
              }
              String fileExtension = truncatedFileName.substring(dotIndex);
              truncatedFileName = truncatedFileName.substring(0, dotIndex);
              // The thumbnail path is built from the main file's parent directory and the new name
              // through IOUtil.appendFileToPath.
              File thumbFile = new File(IOUtil.appendFileToPath(file.getParent(), truncatedFileName + "-thumb" + fileExtension));
              success = javax.imageio.ImageIO.write(image, getParameterValue(parameters, "Format", scriptVariables), thumbFile);
              if(! success)
              {
                finalResult.setPassed(false);
                finalResult.notes = "The program was unable to write the thumbnail file " + thumbFile + ".";
                return;
              }
            }
          }
          else
          {
            finalResult.setPassed(false);
            finalResult.notes = "The current object was not a valid type to be resized. It was a " + scriptObject.getClass().getName();
            return;
          }
        }
        catch(Exception e)
        {
          // Any exception inside the Runnable, including a failure to construct the Robot or an
          // error while writing, is logged and turned into a failed result here.
          finalResult.setPassed(false);
          zsLogger.writeError("Unexpected error trying to create screenshot: ", e);
          finalResult.notes = "Unexpected error trying to create screenshot: " + e.toString();
          return;
        }
      }
    };
    try
    {
      // Blocks until the Runnable has finished. An interruption, or anything the Runnable lets
      // escape, arrives in the catch below.
      SwingUtilities.invokeAndWait(screenCaptureRunner);
    }
    catch(Exception e)
    {
      finalResult.setPassed(false);
      zsLogger.writeError("Unexpected error trying to run thread to create screenshot: ", e);
      finalResult.notes = "Unexpected error trying to run thread to create screenshot: " + e.toString();
    }

    return finalResult;
  }

   // Converts the rectangle's upper-left corner to screen coordinates
   // relative to the given component.
  public static Rectangle convertRectangleToScreen(Component sourceComponent, Rectangle rectangle)
          throws AWTException
  {
      // getLocation returns a fresh Point, which convertPointToScreen shifts in place to screen
      // coordinates. The shifted point is written back into the passed rectangle, which is both
      // changed and returned. For example, 0,0 on a component whose screen origin is 120,80
      // becomes 120,80, and the size stays the same.
      Point adjustedOrigin = rectangle.getLocation();
      SwingUtilities.convertPointToScreen(adjustedOrigin, sourceComponent);
      rectangle.setLocation(adjustedOrigin);
      return rectangle;
  }
}
