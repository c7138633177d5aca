package com.Norlarel.Scripting;

import com.Norlarel.Util.Closeable;

import java.awt.Window;
import java.util.ArrayList;

/**
 * Closes the current dialog and returns the script to the object that opened it.
 * 
 * Valid parameters: <br>
 * <br>
 * Close Using: OK or Cancel. Only present for dialogs that offer OK and Cancel; without it the
 * dialog is simply closed. <br>
 */
public class SACloseDialog extends ScriptAction
{
   private boolean okCancelDialog = false;

   public SACloseDialog()
   {
   }

   public SACloseDialog(boolean okCancelDialog)
   {
      this.okCancelDialog = okCancelDialog;
      initParameters();
   }

   public void initParameters()
   {
      if(okCancelDialog)
      {
         parameters.add(new ScriptActionParameter("Close Using", "OK", new String[] { "OK", "Cancel" }));
      }
   }

   public String getName()
   {
      return "Close Dialog";
   }

   /**
    * Closes the dialog through its Closeable methods, or disposes any other window. A null
    * scriptable in the result pops the script back to the previous object.
    */
   public ScriptResult run(Scriptable scriptObject, ArrayList parameters, ArrayList scriptVariables, StringBuffer result)
   {
      try
      {
         // The parameter, not the field, decides, since a loaded action is built without the flag.
         String closeUsing = getParameterValue(parameters, "Close Using", scriptVariables);
         if(scriptObject instanceof Closeable)
         {
            Closeable closeable = (Closeable) scriptObject;
            if(closeUsing == null)
            {
               closeable.doClose();
            }
            else if(closeUsing.equals("OK"))
            {
               closeable.doOK();
            }
            else if(closeUsing.equals("Cancel"))
            {
               closeable.doCancel();
            }
            else
            {
               return new ScriptResult(false, "The close option " + closeUsing + " is not valid.", scriptObject);
            }
         }
         else if(scriptObject instanceof Window)
         {
            ((Window) scriptObject).dispose();
         }
         else
         {
            return new ScriptResult(false, "The current object was not a valid type to close. It was a " + scriptObject.getClass().getName(), scriptObject);
         }

         return new ScriptResult(true, "", null);
      }
      catch(Exception e)
      {
         return new ScriptResult(false, "Unexpected error trying to close the dialog: " + e.toString(), scriptObject);
      }
   }

   public Class getNextTargetClass(Class startingTarget, ArrayList parameters, boolean onFailure)
   {
      if(onFailure)
      {
         return startingTarget;
      }

      // Null returns to the previous target.
      return null;
   }
}
