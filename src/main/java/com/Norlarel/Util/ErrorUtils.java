package com.Norlarel.Util;

import javax.swing.JOptionPane;

/**
 * This class is used display an error in a message box.  It is expected to be used whenever we can't
 * use an ErrorDialog.
 */
public class ErrorUtils
{
    /**
     * This title is shared by every message box this class shows. setTitle changes it for all
     * later calls.
     */
    private static String title = "Acme Apps";

    /**
     * This method sets a new title for the Error dialogs that will display.  This method
     * sets the title and the calling method does not need to set it again when showing the error.
     * @param newTitle New title of the error dialog box.
     */
    public static void setTitle(String newTitle)
    {
        title = newTitle;
    }

    /**
     * This method returns the current title being used in new Error dialogs
     * @return String representing the current title being used.
     */
    public static String getTitle()
    {
        return title;
    }

    /**
     * This method shows an error message dialog.  The same title is used for all error messages displayed with this method.
     * @param errorMessage Message to display to the user.
     */
    public static void showMessage(String errorMessage)
    {
        new ThreadSafeJOptionPane().showMessageDialog(null, errorMessage, title, JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * This method shows an error message dialog.  The same title is used for all error messages displayed with this method.
     * The message includes the exception message and its full stack trace.
     * @param errorMessage Message to display to the user.
     * @param e Exception object containing the error information shown to the user.
     */
    public static void showMessage(String errorMessage, Throwable e)
    {
        new ThreadSafeJOptionPane().showMessageDialog(null, getFormattedErrorMessage(errorMessage, e, -1), title, JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * This method formats an error message to include details from the provided Throwable object.
     * This could be used to show an error message.
     * @param errorMessage Message to display to the user.
     * @param e Exception object containing the error information shown to the user.
     * @return String containing the error information shown to the user
     */
    public static String getFormattedErrorMessage(String errorMessage, Throwable e, int StackDepthToShow)
    {
        // e may be null, which gives only the message and a line separator. A null exception
        // message prints as "null".
        String errorString = errorMessage + StringUtils.lineSeparator;

        if (e != null)
        {
            errorString += e.getMessage() + StringUtils.lineSeparator;
            errorString += getStackTraceAsString(e, StackDepthToShow);
        }

        return errorString;
    }

    /**
     * This returns the stack trace contained within the exception as a String.
     * @param ex Exception object containing the error information shown to the user.
     * @return This method returns the stack trace contained within the exception as a String.
     */
    public static String getStackTraceAsString(Throwable ex, int maxDepth)
    {
        // A maxDepth of -1, or one larger than the trace, means every frame. A depth of 0 or an
        // empty trace gives "". Any other negative depth gives only the header. For example, 10
        // frames with maxDepth 3 gives the header plus 3 lines.
        StackTraceElement[] stackElements = ex.getStackTrace();
        int depthToUse = maxDepth;
        if (maxDepth == -1 || maxDepth > stackElements.length)
            depthToUse = stackElements.length;
        if (depthToUse == 0)
            return "";
        // The header names the thread that builds this string, which may not be the thread that
        // threw.
        StringBuffer errorString = new StringBuffer("Stack Trace - " + Thread.currentThread().getName() + StringUtils.lineSeparator);

        for (int i = 0; i < depthToUse; i++)
            errorString.append(stackElements[i].toString() + StringUtils.lineSeparator);

        return errorString.toString();
    }
}
