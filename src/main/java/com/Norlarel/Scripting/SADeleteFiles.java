package com.Norlarel.Scripting;

import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.FileIO.IOUtil;

import java.util.ArrayList;

/**
 * Deletes a file, or a folder with its contents.
 * 
 * Valid parameters: <br>
 * <br>
 * Files to Delete: The file or folder to delete. A file that does not exist counts as deleted. <br>
 */
public class SADeleteFiles extends ScriptAction
{
   public SADeleteFiles()
   {
      initParameters();
   }

   public void initParameters()
   {
      parameters.add(new ScriptActionParameter("Files to Delete", ""));
   }

   public String getName()
   {
      return "Delete Files";
   }

   public boolean runOnEventDispatch()
   {
      return false;
   }

   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         String path = IOUtil.correctFileSeparators(getParameterValue(parameters, "Files to Delete", scriptVariables));
         AbstractFileAdapter fileToDelete = AbstractFileAdapterManager.getFileAdapter(path);

         if(!fileToDelete.delete(true))
         {
            return new ScriptResult(false, "Unable to delete " + path, scriptObject);
         }

         return new ScriptResult(true, "", scriptObject);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to delete files: " + e.toString(), scriptObject);
      }
   }
}
