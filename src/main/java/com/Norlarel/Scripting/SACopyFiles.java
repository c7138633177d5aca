package com.Norlarel.Scripting;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;

import java.util.ArrayList;

/**
 * Copies a file or a folder with its contents.
 * 
 * Valid parameters: <br>
 * <br>
 * Source: The file or folder to copy. <br>
 * Destination: Where to copy it. A file copied to an existing folder goes into that folder. <br>
 */
public class SACopyFiles extends ScriptAction
{
   public SACopyFiles()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Source", ""));
      parameters.add(new ScriptActionParameter("Destination", ""));
   }

   public String getName()
   {
      return "Copy Files";
   }

   public boolean runOnEventDispatch()
   {
      return false;
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String sourcePath = IOUtil.correctFileSeparators(getParameterValue(parameters, "Source", scriptVariables));
         String destinationPath = IOUtil.correctFileSeparators(getParameterValue(parameters, "Destination", scriptVariables));

         AbstractFileAdapter source = AbstractFileAdapterManager.getFileAdapter(sourcePath);
         if(source == null || !source.exists(true))
         {
            return new ScriptResult(false, "The file to copy " + sourcePath + " does not exist.", scriptObject);
         }

         AbstractFileAdapter destination = AbstractFileAdapterManager.getFileAdapter(destinationPath);
         // The file copy writes to the destination path itself, so a folder gets the file's name
         // appended.
         if(source.isFile(false) && destination.exists(true) && destination.isDirectory(false))
         {
            destination = AbstractFileAdapterManager.getFileAdapter(IOUtil.appendFileToPath(destination.getFullPath(), source.getName()));
         }

         if(!destination.copyDirectory(source, true, true, false))
         {
            return new ScriptResult(false, "Unable to copy " + sourcePath + " to " + destination.getFullPath(), scriptObject);
         }

         return new ScriptResult(true, "Copied " + sourcePath + " to " + destination.getFullPath(), scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to copy files: " + e.toString(), scriptObject);
      }
   }
}
