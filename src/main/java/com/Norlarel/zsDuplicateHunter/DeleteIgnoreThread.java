package com.Norlarel.zsDuplicateHunter;

import com.Norlarel.CommonDialogs.DontShowAgainDialog;
import com.Norlarel.CommonDialogs.FileGroupWarningDialog;
import com.Norlarel.DuplicateHunter.DuplicateGroup;
import com.Norlarel.FileIO.AbstractFileAdapter;
import com.Norlarel.FileIO.AbstractFileAdapterList;
import com.Norlarel.FileIO.AbstractFileAdapterManager;
import com.Norlarel.Scripting.ScriptUtil;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.ProgressModel;
import com.Norlarel.Util.SwingWorker;
import com.Norlarel.Util.ThreadSafeJOptionPane;
import com.Norlarel.Util.zsLogger;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class is responsible for handling deleting and ignoring items.
 */
public class DeleteIgnoreThread extends SwingWorker
{

  //list of objects which will receive notification if the thread has finished
  //deleting 
  private ArrayList listeners = new ArrayList();

  //types of delete or ignore that can be performed
  public final static int DELETE_SELECTED = 0;
  public final static int DELETE_ALL_BUT_NEWEST = 1;
  public final static int DELETE_ALL_BUT_OLDEST = 2;
  public final static int DELETE_ALL_BUT_FIRST = 3;
  public final static int DELETE_ALL_DUPLICATES = 4;
  public final static int DELETE_DUPLICATES_OF_FILES = 5;
  public final static int DELETE_DUPLICATED_FILES = 6;
  public final static int IGNORE_ITEM = 7;
  public final static int IGNORE_ITEM_AND_DUPLICATES = 8;
  public final static int REPLACE_SELECTED_AND_DUPLICATES_WITH_LINKS = 9;
  public final static int REPLACE_DUPLICATES_WITH_LINK_TO_SELECTED = 10;

  //type of delete or ignore action
  private int actionType;

  //the parent frame for the dialogs
  private JFrame parentFrame;

  //progress bar displays status of delete
  private ProgressModel progressBar;

  //list of files which could not be deleted, we don't want to remove them
  //from the model of files to display
  private AbstractFileAdapterList filesNotDeleted = new AbstractFileAdapterList();

  //the results model
  private DuplicateResultsTable resultsModel;

  /**
   * isRowSelected compares these indices with the model rows as they are when the thread runs, so
   * they must refer to that same row order.
   */
  private int[] selectedRows;

  /**
   * finished() reads these values to decide the outcome; only STATUS_NOT_STARTED counts as
   * unfinished.
   */
  public static int STATUS_NOT_STARTED = 0;
  public static int STATUS_FINISHED = 1;
  public static int STATUS_CANCELLED = 2;
  public static int STATUS_FINISHED_WITH_ERRORS = 3;

  private int status = STATUS_NOT_STARTED;

  //The errors encountered while running the script
  private StringBuffer errors = new StringBuffer();

  //true if running from script
  private boolean fromScript;

  //list of semicolon delimited files which should be deleted.  This is only 
  //used when running from a script
  private String expectedFilesToDelete;

  //true if we should validate the files which will be deleted, only used when
  //running from a script
  private boolean validateFilesToDelete;

  //true if the files are being deleted permanently.  This is only used when
  //running from a script
  private boolean expectFilesToBeDeletedPermanently;

  //list of files which should be replaced with links
  private String expectedFilesToReplaceWithLinks;

  //true if we should validate the files which will be replaced with links
  private boolean validateFilesToReplaceWithLinks;

  //list of files which should not be deleted
  private String expectedFilesNotDeleted;

  //true if we should validate the files which will not be deleted
  private boolean validateFilesNotDeleted;

  /**
  * create the class for handling deleting and ignoring duplicate files
  *
  * @param actionType the action type to perform
  * @param parentFrame the parent frame for the dialogs
  * @param selectedRows the selected rows in the table
  * @param progressBar the progessbar to display while deleting
  * @param resultsModel The model which has the results of the search
  * @param fromScript true if we are deleting from a script
  * @param expectedFilesToDelete the files which are expected to be deleted
  * @param validateFilesToDelete do we want to validate that the previous files
  * will be deleted
  * @param expectFilesToBeDeletedPermanently are the files being deleted
  * permanently
  * @param expectedFilesToReplaceWithLinks the files which are expected to be
  * replaced with links.
  * @param validateFilesToReplaceWithLinks do we want to validate the
  * previous files
  * @param expectedFilesNotDeleted the files which should not be deleted
  * @param validateFilesNotDeleted do we want to validate the above files
  */
  public DeleteIgnoreThread(int actionType, JFrame parentFrame,
                            int[] selectedRows,
                            ProgressModel progressBar,
                            DuplicateResultsTable resultsModel,
                            boolean fromScript,
                            String expectedFilesToDelete,
                            boolean validateFilesToDelete,
                            boolean expectFilesToBeDeletedPermanently,
                            String expectedFilesToReplaceWithLinks,
                            boolean validateFilesToReplaceWithLinks,
                            String expectedFilesNotDeleted,
                            boolean validateFilesNotDeleted)

  {
    //record type of delete
    this.actionType = actionType;

    //the parent frame for the dialogs
    this.parentFrame = parentFrame;

    //the rows which are currently selected in the table
    this.selectedRows = selectedRows;

    //the progress bar to display while deleting
    this.progressBar = progressBar;

    //the model which has the duplicate results
    this.resultsModel = resultsModel;

    this.fromScript = fromScript;
    this.expectedFilesToDelete = expectedFilesToDelete;
    this.validateFilesToDelete = validateFilesToDelete;
    this.expectFilesToBeDeletedPermanently = expectFilesToBeDeletedPermanently;
    this.expectedFilesToReplaceWithLinks = expectedFilesToReplaceWithLinks;
    this.validateFilesToReplaceWithLinks = validateFilesToReplaceWithLinks;
    this.expectedFilesNotDeleted = expectedFilesNotDeleted;
    this.validateFilesNotDeleted = validateFilesNotDeleted;

    // This is paired with objectDeallocated in finalize so the monitor can count live instances.
    ObjectAllocationMonitor.objectAllocated(this.getClass());
  }

  /**
   * make sure we keep track of objects being deallocated
   */
  @Override
  public void finalize()
  {
    super.finalize();
    // This balances the objectAllocated call in the constructor.
    ObjectAllocationMonitor.objectDeallocated(this.getClass());
  }

  /**
   * add an object which will receive notification when the delete thread has
   * finished
   *
   * @param listener the object to add
   */
  public void addDeleteIgnoreFinishedListener(DeleteIgnoreFinishedListener 
                                              listener)
  {
    listeners.add(listener);
  }

  /**
   * start the thread to delete the files
   *
   * @return the result of the delete execution
   */
  @Override
  public Object construct()
  {
    String actionGroup = "delete";

    // Only the two ignore actions change the status wording; every other action uses "delete".
    if (actionType == IGNORE_ITEM || actionType == IGNORE_ITEM_AND_DUPLICATES)
    {
      actionGroup = "ignore";
    }

    //reset the value of the progress bar
    progressBar.setValue(0);
    progressBar.setStatusText("Getting list of files to " + actionGroup);

    //allow to be cancelled
    progressBar.setCancelable(true);
    progressBar.setCancelled(false);

    //set the maximum value to the number of rows we can find
    progressBar.setMaximum(resultsModel.getRowCount());

    //next do what the user wants
    if (actionType == DELETE_SELECTED)
    {
      deleteSelectedFiles();
    }

    else if (actionType == DELETE_ALL_BUT_NEWEST)
    {
      //add everything but the newest files to the list of files to
      //delete, set addGroupFile to true so we delete the file from
      //the group
      doDeleteAdvanced(true, false, true, true);
    }

    else if (actionType == DELETE_ALL_BUT_OLDEST)
    {
      //add everthing but the oldest files to the list of files to
      //delete, set addGroupFile to true so we delete the file from
      //the group
      doDeleteAdvanced(true, true, false, true);
    }

    else if (actionType == DELETE_ALL_BUT_FIRST)
    {
      //add everything but the first file to the list of files to
      //delete, set addGroupFile to true so we delete the file from
      //the group
      doDeleteAdvanced(true, true, true, false);
    }

    else if (actionType == DELETE_ALL_DUPLICATES)
    {
      //add all files to the list of files to delete, set addGroupFile
      //to false so we don't delete the file of the group
      doDeleteAdvanced(false, true, true, true);
    }

    else if (actionType == DELETE_DUPLICATES_OF_FILES)
    {
      deleteDuplicatesOfFiles();
    }

    else if (actionType == DELETE_DUPLICATED_FILES)
    {
      deleteDuplicatedFiles();
    }

    else if (actionType == IGNORE_ITEM)
    {
      ignoreSelectedItems(false);
    }

    else if (actionType == IGNORE_ITEM_AND_DUPLICATES)
    {
      ignoreSelectedItems(true);
    }

    else if (actionType == REPLACE_SELECTED_AND_DUPLICATES_WITH_LINKS)
    {
      replaceSelectedAndDuplicatesWithLinks();
    }

    else if (actionType == REPLACE_DUPLICATES_WITH_LINK_TO_SELECTED)
    {
      zsLogger.write("preparing to replace duplicates of selected " +
                     "with links.");
      replaceDuplicatesOfSelectedWithLinks();
    }
    else
    {
      // Any value outside the constants above stops the run here, before anything is changed.
      throw new RuntimeException("Invalid action type specified.");
    }

    //set the value of the progress bar back to 0
    progressBar.setValue(0);

    //if we got here because of a cancel then set the status text to so
    if (progressBar.isCancelled())
    {
      progressBar.setStatusText("Delete operation cancelled");
    }

    //turn off canceling of the progress bar
    progressBar.setCancelable(false);

    return null;
  }

  /**
   * the delete operation has completed
   */
  @Override
  public void finished()
  {
    //create the DeleteIgnoreFinishedEvent
    DeleteIgnoreFinishedEvent event =
    new DeleteIgnoreFinishedEvent(actionType, filesNotDeleted);

    //loop through and notify all objects that the delete or ignore action has
    //finished
    for (int i = 0; i < listeners.size(); i++)
    {
      ((DeleteIgnoreFinishedListener) listeners.get(i)).
      deleteIgnoreFinished(event);
    }

    //set the status of the operation
    if (status == STATUS_NOT_STARTED)
    {
      if (progressBar.isCancelled())
      {
        status = STATUS_CANCELLED;
      }
      else
      {
        status = STATUS_FINISHED;
      }
    }
  }

  /**
   * returns true if the delete has finished
   *
   * @return true if the delete has finished
   */
  public boolean isFinished()
  {
    return status != STATUS_NOT_STARTED;
  }

  /**
   * returns the status of the delete thread
   *
   * @return the status of the delete thread
   */
  public int getStatus()
  {
    return status;
  }

  /**
   * returns any errors that were encountered while running the script
   *
   * @return any errors that were encountered while running the script
   */
  public String getErrors()
  {
    return errors.toString();
  }

  /**
   * set our canceled flag to true which should cancel the execution of the
   * delete
   */
  public void cancelDeletion()
  {
    // This only sets the flag; the collection and delete loops poll it and stop at their next
    // check.
    progressBar.setCancelled(true);
  }

  /**
   * adds all subfiles to the list of files, this is done by running
   * getFilteredChildren on the passed in AbstractFileAdapter which returns
   * children which match the ignore and filter file criteria.
   *
   * @param groupAdapter the adapter for the group to list
   * @param selectedFiles the list of selected files
   */
  private synchronized void addSubFilesToDeletionList(AbstractFileAdapter groupAdapter,
                                                      AbstractFileAdapterList selectedFiles)
  {
    try
    {
      //get the filtered list of children files, including directories and
      //files
      AbstractFileAdapterList subFiles =
      groupAdapter.getFilteredChildren(true, true, false);

      //loop through and add them all to the selected files
      for (int i = 0; i < subFiles.size(); i++)
      {
        AbstractFileAdapter curAdapter = (AbstractFileAdapter) subFiles.get(i);

        //add it to selected files
        selectedFiles.addIfDoesNotExist(curAdapter);

        //if it is a directory then call addSubFilesToDeletionList on that, we
        //pass false to not include folder aliases, because if we included them
        //then we may walk up another symlink and we would loop to the other
        //link
        if (curAdapter.isDirectory(false))
        {
          addSubFilesToDeletionList(curAdapter, selectedFiles);
        }
      }
    }
    catch (IOException ioe)
    {
      zsLogger.writeError("Unexpected exception in " +
                          "DeleteIgnoreThread.addSubFilesToDeletionList", 
                          ioe);
    }
  }

  /**
   * delete the selected files
   */
  public synchronized void deleteSelectedFiles()
  {

    try
    {
      boolean allFilesInGroupSelected = false;
      int numFilesInGroup = 0;
      int numSelectedFilesInGroup = 0;
      AbstractFileAdapterList selectedFiles = new AbstractFileAdapterList();
      DuplicateGroup curGroup = null;
      boolean foldersSelected = false;

      //loop through all of the rows looking for files to delete
      for (int i = 0; i < resultsModel.getRowCount(); i++)
      {
        Object curRowObject = resultsModel.getRowObject(i);

        //if it is a duplicate group then we need to see if all items in the
        //group are selected, if they are then warn user again
        if (curRowObject instanceof DuplicateGroup)
        {
          curGroup = (DuplicateGroup) curRowObject;

          //if every file of the previous group was selected then all rows in
          //a group were selected
          if (numFilesInGroup > 0 && numFilesInGroup == numSelectedFilesInGroup)
          {
            allFilesInGroupSelected = true;
          }

          //if the path is null then it is a top level group
          if (curGroup.getPath() == null)
          {
            //reset number of files and selected files to 0 if it is a top
            //level group
            numFilesInGroup = 0;
            numSelectedFilesInGroup = 0;
          }
          else
          {
            //add a child which has the path if it is a file group, we add one
            //in case the group is open because when we open a group it adds
            //one sub group which represents files, these are not counted in
            //the number of subgroups
            if (curGroup.isFile())
            {
              //if the file group is expanded we don't count the files in it,
              //when we don't have an expanded list of files we only get a sub
              //group for the first file
              if (resultsModel.isGroupOpen(curGroup))
              {
                // An open file group counts only its own row, because each expanded file row then
                // adds one at the else branch below. For example, an open group showing 2 file
                // rows counts 1 + 2 = 3, and selecting all three rows gives 3 == 3. A closed group
                // with 2 files counts 1 + 2 = 3, but only its single row can be selected, so it
                // never reaches the all-selected state.
                numFilesInGroup = 1;
              }
              else
              {
                //the group isn't open, count the number of files in the group
                numFilesInGroup = 1 + curGroup.getNumFiles();
              }

              numSelectedFilesInGroup = 0;

              //if the file group is selected then add the file to be deleted
              if (isRowSelected(i))
              {
                //get the adapter for the file
                AbstractFileAdapter curAdapter =
                AbstractFileAdapterManager.getFileAdapter(curGroup.getPath());

                //check if it is a folder
                if (curAdapter.isDirectory(false))
                {
                  foldersSelected = true;
                }

                //add it to the selected files
                selectedFiles.addIfDoesNotExist(curAdapter);

                numSelectedFilesInGroup++;
              }
            }

            else
            {
              //if the group is selected then add all of the selected files
              //from the group, we only do this if the group is selected, we
              //could check children but if they are in this folder then they
              //will be added when we look at all nodes to see which are
              //selected for deletion
              if (isRowSelected(i))
              {
                //get the adapter for the file
                AbstractFileAdapter groupAdapter = AbstractFileAdapterManager.
                getFileAdapter(curGroup.getPath());
                // A selected folder group marks the run as touching folders so the folder warning
                // below is shown.
                foldersSelected = true;

                //add it to the selected files
                selectedFiles.addIfDoesNotExist(groupAdapter);

                //add all subfiles to the group
                addSubFilesToDeletionList(groupAdapter, selectedFiles);
              }
            }
          }
        }

        else
        {
          numFilesInGroup++;

          //if this row is selected then we want to add it to the list
          if (isRowSelected(i))
          {
            numSelectedFilesInGroup++;

            selectedFiles.addIfDoesNotExist((AbstractFileAdapter) curRowObject);
          }
        }

        progressBar.incrementValue();
        // A cancel during collection returns before anything is deleted, and no status is set, so
        // finished() records STATUS_CANCELLED.
        if (progressBar.isCancelled())
        {
          return;
        }
      }

      //the last group has no following group row, so check it here
      if (numFilesInGroup > 0 && numFilesInGroup == numSelectedFilesInGroup)
      {
        allFilesInGroupSelected = true;
      }

      // Script runs skip both confirmation dialogs.
      if (!fromScript && allFilesInGroupSelected)
      {
        int result = new ThreadSafeJOptionPane().
                     showConfirmDialog(
          parentFrame,
          "Warning you have selected all files in one or more groups for deletion.  Are you sure you want to delete all copies of these files?"
          ,
          ErrorUtils.getTitle(),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE);

        //user did not select yes so cancel file deletion
        if (result != JOptionPane.YES_OPTION)
        {
          progressBar.setStatusText("File deletion cancelled by user.");
          return;
        }
      }

      //next check if any folders were selected, if they were then ask the user
      //to confirm deletion of the folder
      if (!fromScript && foldersSelected)
      {
        DontShowAgainDialog warningDialog =
        new DontShowAgainDialog(
          parentFrame,
          "<html>Warning you have selected one or more folders for deletion.<br>Deleting a folder will delete the folder and <b>ALL</b> of it's contents including <b>duplicates and non-duplicates</b>.<br>Are you sure you want to delete these files?</html>"
          ,
          "deleteFolderWarning");

        if (!warningDialog.showMessage())
        {
          progressBar.setStatusText("File deletion cancelled by user.");
          return;
        }
      }

      doDelete(selectedFiles, false);
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException("DuplicateResultsTable:deleteSelectedFiles", e);
      status = STATUS_FINISHED_WITH_ERRORS;
    }

  }

  private void doDelete(AbstractFileAdapterList selectedFiles,
                        boolean onlyDoLinkReplacement)
  {
    try
    {
      //if we are running from a script then check that the expected values
      //match the actual values
      if (fromScript)
      {
        //check if we are deleting permanently or moving to the delete
        //folder
        boolean deleteFilesPermanently =
        AbstractFileAdapterManager.getDeleteOption() == 0;

        //check if the files are being deleted permanently
        if (expectFilesToBeDeletedPermanently != deleteFilesPermanently)
        {
          errors.append("Expected value of delete permanently (" +
                        expectFilesToBeDeletedPermanently +
                        ") did not match the actual value (" +
                        deleteFilesPermanently +
                        ")");
          // A mismatch stops the script run before any file is touched.
          status = STATUS_FINISHED_WITH_ERRORS;
          return;
        }

        //try to validate the files which will be deleted
        if (validateFilesToDelete && !validateFileList(
          "Checking files which will be deleted", selectedFiles,
          expectedFilesToDelete, errors))
        {
          //quit if we could not validate the files to delete
          status = STATUS_FINISHED_WITH_ERRORS;
          return;
        }

        //try to validate the files which will be replaced with links
        if (validateFilesToReplaceWithLinks)
        {
          //the files which will be replaced with links
          AbstractFileAdapterList filesWhichWillBeReplacedWithLinks =
          new AbstractFileAdapterList();

          //check if files which will be replaced with links matches the
          //expected value
          LinkCreationRuleOptions options =
          LinkCreationRuleOptions.getInstance();

          //check if link creation is enabled, if it is not then there
          //will be no filesWhichWillBeReplacedWithLinks, if it is then at
          //this point selectedFiles should contain the list of files to be
          //replaced with links
          if (options.isEnableLinkCreation())
          {
            for (int fileNo = 0; fileNo < selectedFiles.size(); fileNo++)
            {
              AbstractFileAdapter curAdapter =
              (AbstractFileAdapter) selectedFiles.get(fileNo);

              //loop through all of the link creation rules and determine
              //if the option for this rule is checked
              int count = options.getLinkCreationRulesCount();
              for (int i = 0; i < count; i++)
              {
                LinkCreationRule rule = options.getLinkCreationRule(i);

                //check if this is the rule to apply to the file
                if (rule.checkRule(curAdapter))
                {
                  //add the file to the list of files which will be replaced
                  //with links
                  filesWhichWillBeReplacedWithLinks.add(curAdapter);

                  //break after we find the first rule that matches
                  break;
                }
              }
            }
          }

          //if we could not validate the files which will be replaced with links
          //then return
          if (!validateFileList(
            "Checking files which will be replaced with links",
            filesWhichWillBeReplacedWithLinks, expectedFilesToReplaceWithLinks,
            errors))
          {
            //set the status
            status = STATUS_FINISHED_WITH_ERRORS;

            //and exit this function
            return;
          }

        }
      }

      //show warning that files are about to be permanently deleted.
      //The reason that we are warning the user this late is that we don't
      //know the files which will be selected until now.
      if (!fromScript &&
          AbstractFileAdapterManager.getWarnWhenPermanentlyDeletingFile() &&
          !showDeleteWarning(parentFrame, selectedFiles))
      {
        progressBar.setStatusText("File deletion cancelled by user.");
        return;
      }

      progressBar.setStatusText("Starting to Delete Files");
      //the maximum should be the actual number of files.  The number
      //of files will be one less than the number of list items
      progressBar.setMaximum(selectedFiles.size() - 1);
      progressBar.setValue(0);

      //next do the delete
      //the reason we are looping backwards here is that when we delete the
      //file some files may have no children and will be removed, this will
      //remove rows off of the bottom and not the top which keeps our list of
      //rows in sync when we loop backwards
      for (int i = selectedFiles.size() - 1; i >= 0; i--)
      {
        AbstractFileAdapter curAdapter =
        (AbstractFileAdapter) selectedFiles.get(i);

        progressBar.setStatusText("Deleting " +
                                  curAdapter.getFullPath());
        progressBar.incrementValue();

        //quit if the user cancels
        if (progressBar.isCancelled())
        {
          // A cancel records this file and the remaining unprocessed files as not deleted, and
          // the run is later recorded as cancelled.
          for (int j = i; j >= 0; j--)
          {
            filesNotDeleted.add(selectedFiles.get(j));
          }
          break;
        }

        deleteFile(curAdapter, selectedFiles, filesNotDeleted,
                   onlyDoLinkReplacement);
      }

      //check if validate files not deleted is selected
      if (fromScript &&
          validateFilesNotDeleted &&
          !validateFileList("Checking files which were not deleted",
                            filesNotDeleted, expectedFilesNotDeleted,
                            errors))
      {
        status = STATUS_FINISHED_WITH_ERRORS;
        return;
      }

      //turn off canceling of the progress bar since we are finished deleting
      //all of the files
      progressBar.setCancelable(false);

      //rebuild the model since some rows may have been removed
      resultsModel.reconsolidate();

      //reset the value of the progress bar back to 0 and put 
      //the number of deleted files in the status text
      progressBar.setValue(0);
      // For example, 5 selected files with 1 failure reports 4 files deleted. Emptied parent
      // folders removed along the way are not counted.
      progressBar.setStatusText("Finished deleting " +
                                (selectedFiles.size() - filesNotDeleted.size())
                                + " files");
      status = progressBar.isCancelled() ? STATUS_CANCELLED : STATUS_FINISHED;
    }

    catch (Throwable e)
    {
      ErrorDialog.
      showException("DuplicateResultsTable:deleteSelectedFiles", e);
      status = STATUS_FINISHED_WITH_ERRORS;
    }

  }

  /**
   * validate the passed in list of files to the expected list of files.  This
   * will assemble the list of files in selectedFiles into a semicolon
   * separated list and compare it to the passed in expectedList.  If they do
   * not match then a message will be appended to errors and the function will
   * return false.  If the values match then true will be returned
   *
   * @param label the label appended to errors before the comparison
   * @param selectedFiles the selected files to be compared to the expectedList
   * of files
   * @param expectedList semicolon separated list of files which will be
   * compared to the selectedFiles
   * @param errors if the values don't match then an error will be written into
   * this StringBuffer
   * @return true if the values match, false otherwise
   */
  private boolean validateFileList(String label,
                                   AbstractFileAdapterList selectedFiles,
                                   String expectedList,
                                   StringBuffer errors)
  {
    StringBuffer actualList = new StringBuffer();

    //loop through and add the full path of all files to the list of actual
    //files which will be compared to the expected list
    for (int i = 0; i < selectedFiles.size(); i++)
    {
      // Paths are joined in list order with no trailing separator, for example ["a", "b"] gives
      // "a;b". The expected script string must list files in that same order to compare equal.
      actualList.append(
        ((AbstractFileAdapter) selectedFiles.get(i)).getFullPath());

      //add the semicolon separator if this is not the last file
      if (i != selectedFiles.size() - 1)
      {
        actualList.append(";");
      }
    }

    //append the label
    errors.append(label + "<br>");

    //compare the list
    boolean result =
    ScriptUtil.compareActualToExpectedValues(actualList.toString(),
                                             expectedList, "equal to",
                                             true,
                                             errors);

    //append an end line break for the next entry
    errors.append("<br>");

    return result;
  }

  /**
   * delete the passed in file
   *
   * @param curAdapter the adapter for the file to delete
   * @param selectedFiles the list of all selected files.  If we delete a parent
   * path because it has no more children than we need to check if that is a
   * part of selectedFiles.  We go through the list and delete items rather than
   * looking at the selected indexes because the selected indexes may change
   * before the deletion is complete.
   * @param filesNotDeleted the list of files which could not be deleted
   * @param onlyDoLinkReplacement if true then files are only replaced with
   * links, otherwise files which no rule applies to may be deleted
   */
  private void deleteFile(AbstractFileAdapter curAdapter,
                          AbstractFileAdapterList selectedFiles,
                          AbstractFileAdapterList filesNotDeleted,
                          boolean onlyDoLinkReplacement)
  {
    //if link creation is enabled then we have to loop through all of the link
    //creation rules for this file
    LinkCreationRuleOptions options = LinkCreationRuleOptions.getInstance();
    if (options.isEnableLinkCreation())
    {
      //determine if we have a matched file or not
      boolean isApplyRule = false;

      //loop through all of the link creation rules and determine
      //if the option for this rule is checked
      int count = options.getLinkCreationRulesCount();
      for (int i = 0; i < count; i++)
      {
        LinkCreationRule rule = options.getLinkCreationRule(i);

        //check if this is the rule to apply to the file
        if (rule.checkRule(curAdapter))
        {
          //apply the rule to the file
          if (rule.applyRule(curAdapter, parentFrame))
          {
            //if the rule was applied successfully then remove the file
            resultsModel.removeProxy(curAdapter);
          }
          else
          {
            //otherwise add it to files not deleted
            filesNotDeleted.add(curAdapter);
          }

          // Whether the rule succeeded or failed, no further rules and no unmatched-file handling
          // are tried for this file.
          isApplyRule = true;
          break;
        }
      }

      // Files no rule matches follow the unmatched-file option, except during a link-only
      // replacement, which keeps them. An option value other than 0, 1 or 2 leaves the file
      // neither deleted nor recorded in filesNotDeleted.
      if (!isApplyRule)
      {
        //get the unmatched file option and do whatever it is
        int unmatchedOption = onlyDoLinkReplacement ?
          LinkCreationRuleOptions.PRESERVE_FILE : options.getUnmatchedFileOption();
        switch (unmatchedOption)
        {
          //delete the unmatched file
          case 0:
            deleteFileFromDisk(curAdapter, selectedFiles, filesNotDeleted);
            break;
          //keep the unmatched file
          case 1:
            filesNotDeleted.add(curAdapter);
            break;
          //ask the user whether to delete the unmatched file
          case 2:
            //ask the user to confirm the deletion
            int result =
            new ThreadSafeJOptionPane().showConfirmDialog(parentFrame,
                                          "Would you like to" +
                                          " delete file " +
                                          curAdapter.getFullPath() +
                                          "?",
                                          ErrorUtils.getTitle(),
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION)
            {
              deleteFileFromDisk(curAdapter, selectedFiles, filesNotDeleted);
            }
            else
            {
              filesNotDeleted.add(curAdapter);
            }
            break;
        }
      }
    }
    else
    {
      // With link creation disabled, a link-only replacement keeps every file and records it as
      // not deleted.
      if (onlyDoLinkReplacement)
      {
        filesNotDeleted.add(curAdapter);
      }
      else
      {
        deleteFileFromDisk(curAdapter, selectedFiles, filesNotDeleted);
      }
    }
  }

  /**
   * delete the file from disk
   *
   * @param curAdapter the adapter for the file to delete
   * @param selectedFiles the selected files
   * @param filesNotDeleted the list of files which could not be deleted
   */
  private void deleteFileFromDisk(AbstractFileAdapter curAdapter,
                                  AbstractFileAdapterList selectedFiles,
                                  AbstractFileAdapterList filesNotDeleted)
  {
    //attempt to delete the file/folder including child files and folders
    if (!curAdapter.delete(true))
    {
      //delete failed, add the file to the list of files which could not be
      //deleted and would be restored back in the list of files which can be
      //viewed
      filesNotDeleted.add(curAdapter);
    }
    else
    {
      //the file was deleted, remove the proxy
      resultsModel.removeProxy(curAdapter);

      //the file was deleted, call deleteParentPath to delete the
      //parent path if it no longer contains any subfiles
      deleteParentPath(curAdapter, selectedFiles, filesNotDeleted);
    }
  }

  /**
   * attempt to delete a path, do this if a file was deleted and we have
   * AbstractFileAdapterManager.getAutoDeleteEmptyFolders set to true, and the
   * path no longer has any children
   *
   * @param curAdapter the adapter for the deleted file whose parent will be
   * deleted if it is empty and not in selectedFiles
   * @param selectedFiles the selected files, we check this so that we don't
   * attempt to delete a file twice
   * @param filesNotDeleted the list of files not deleted, these files are
   * passed to deleteFile if we attempt to delete the parent path
   */
  private void deleteParentPath(AbstractFileAdapter curAdapter,
                                AbstractFileAdapterList selectedFiles,
                                AbstractFileAdapterList filesNotDeleted)
  {

    //this will be directory because the passed in curAdapter will be a sub file
    //of the path. return immediately if AbstractFileAdapterManager.
    //getAutoDeleteEmptyFolders returns false
    if (AbstractFileAdapterManager.getAutoDeleteEmptyFolders())
    {
      //if the directory has no more children then delete it
      AbstractFileAdapter parentFile = curAdapter.getParent();

      //make certain the parent isn't already selected for deletion so that
      //it is not deleted twice
      if (selectedFiles.indexOf(parentFile) == -1)
      {

        try
        {
          if (parentFile.isEmpty())
          {
            //call deleteFile to delete the empty directory so that files will
            //be recorded in filesNotDeleted and the substitute link feature
            //will be applied to the empty folder.
            deleteFile(parentFile, selectedFiles, filesNotDeleted, false);
          }
        }

        catch (IOException ioe)
        {
          zsLogger.
          writeError("Unexpected IOException checking isEmpty in " +
                     "DeleteIgnoreThread.deleteParentPath", ioe);
        }
      }
    }
  }

  /**
   * displays the delete all instances warning dialog
   *
   * @param filesToWarnAbout the files to display in the dialog
   * @return if the user selects to continue then true will be returned,
   * otherwise false will be returned
   */
  private boolean showDeleteAllInstanceWarning(AbstractFileAdapterList
                                               filesToWarnAbout)
  {
    //user selected to warn about deleting all instances of the files
    if (filesToWarnAbout.size() != 0)
    {
      //this is our warning dialog
      FileGroupWarningDialog warnings =
      new FileGroupWarningDialog(
        parentFrame,
        true,
        filesToWarnAbout,
        "<html>&nbsp;Warning <b>all occurrences</b> of the following files will " +
        "be <b>permanently deleted</b></html>");

      warnings.setVisible(true);
      if (warnings.isCancelled())
      {
        return false;
      }

    }

    return true;
  }

  /**
   * displays a dialog warning that the files are about to be deleted
   *
   * @param warningsDialogOwner the owner of the dialog
   * @param filesToWarnAbout the files to display in the dialog
   * @return returns true if the user selects to continue, false if the user
   * exits
   */
  private boolean showDeleteWarning(
    JFrame warningsDialogOwner,
    AbstractFileAdapterList filesToWarnAbout)
  {

    // Any delete option other than 1 is described as permanent deletion.
    String warningType = "<b>permanently deleted</b>";
    //the files are moved to the delete folder
    if (AbstractFileAdapterManager.getDeleteOption() == 1)
    {
      warningType = "moved to the delete folder";
    }

    //warn about the files which will be deleted
    if (filesToWarnAbout.size() != 0)
    {
      //this is our warning dialog
      FileGroupWarningDialog warnings =
      new FileGroupWarningDialog(
        warningsDialogOwner,
        true,
        filesToWarnAbout,
        "<html>&nbsp;Warning the following <b>" + filesToWarnAbout.size() +
        "</b> files will " +
        "be " + warningType + "</html>", null, null);

      warnings.setVisible(true);

      if (warnings.isCancelled())
      {
        return false;
      }

    }

    return true;
  }

  /**
   * delete the duplicates of the files contained in the selected folders
   * which are not located in that folder
   */
  public synchronized void deleteDuplicatesOfFiles()
  {
    try
    {
      AbstractFileAdapterList selectedFiles = new AbstractFileAdapterList();
      //list of files that were selected and the user selected to warn about
      //deleting all instances of the file
      AbstractFileAdapterList allInstancesDeletedFiles =
      new AbstractFileAdapterList();

      DuplicateGroup curGroup = null;

      //loop through all of the rows looking for files to delete
      for (int i = 0; i < resultsModel.getRowCount(); i++)
      {
        Object curRowObject = resultsModel.getRowObject(i);

        if (curRowObject instanceof DuplicateGroup)
        {
          curGroup = (DuplicateGroup) curRowObject;

          if (isRowSelected(i))
          {
            // The maximum grows by the subgroup count because addAllDuplicatesNotInFolder
            // increments the bar once for every subgroup it visits.
            progressBar.setMaximum(progressBar.getMaximum() +
                                   curGroup.getTotalNumSubGroups());

            //if the group is a folder grouping and contains a path then add
            //all duplicates of the files in it which are not in the folder
            //itself
            if (curGroup.getPath() != null && !curGroup.isFile())
            {
              String parentPath = curGroup.getPath();

              //get all of the duplicate files for the group
              addAllDuplicatesNotInFolder(parentPath, curGroup, selectedFiles,
                                          allInstancesDeletedFiles);
            }
          }
        }

        if (progressBar.isCancelled())
        {
          return;
        }

        progressBar.incrementValue();
      }

      //check if we need to show a warning that all instances of the file will
      //be deleted, if we don't then we will return.  This can also return
      //false if the user selects to cancel the deletion
      if (showDeleteAllInstanceWarning(allInstancesDeletedFiles))
      {
        doDelete(selectedFiles, false);
      }
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException("DuplicateResultsTable:deleteDuplicatesOfFiles", e);
      status = STATUS_FINISHED_WITH_ERRORS;
    }

  }

  /**
   * adds all files in a group or subgroups to a list of selected files.  This
   * is called by deleteDuplicatesOfFiles
   *
   * @param parentPath the path which the duplicate files will be compared to.
   * If the duplicate would be in the same folder then it will not be added
   * @param curGroup the group to add to the list of files
   * @param selectedFiles the list of files that should be added to
   * @param allInstancesDeletedFiles files which will be deleted so all
   * instances of the file will be deleted
   */
  private void addAllDuplicatesNotInFolder(String parentPath,
                                           DuplicateGroup curGroup,
                                           AbstractFileAdapterList
                                           selectedFiles,
                                           AbstractFileAdapterList
                                           allInstancesDeletedFiles)
  {
    for (int subGroupCtr = 0; subGroupCtr < curGroup.getNumSubGroups();
         subGroupCtr++)
    {
      DuplicateGroup curSubGroup = curGroup.getSubGroup(subGroupCtr);

      //if the sub group has files then add all of the files that are not in
      //the same folder as parentPath
      if (curSubGroup.getPath() != null && curSubGroup.isFile())
      {

        //check if the file is being deleted and it is in selected files then we
        //should add it to allInstancesDeletedFiles
        AbstractFileAdapter fileProxy =
        AbstractFileAdapterManager.getFileAdapter(curSubGroup.getPath());
        // The group's own file already being selected is checked before its outside duplicates are
        // added. Deleting those duplicates would then remove every copy, so the file is listed for
        // the all-instances warning.
        if (selectedFiles.indexOf(fileProxy) != -1)
        {
          allInstancesDeletedFiles.addIfDoesNotExist(AbstractFileAdapterManager.
            getFileAdapter(curSubGroup.getPath()));
        }

        //the duplicates of the path which are located in a different folder
        //should be deleted
        for (int i = 0; i < curSubGroup.getNumFiles(); i++)
        {
          AbstractFileAdapter curProxy = curSubGroup.getFile(i);
          //if the current file is not inside parentPath then it is in a
          //different path
          if (!AbstractFileAdapter.isInFolder(curProxy.getFullPath(), parentPath))
          {
            selectedFiles.addIfDoesNotExist(curProxy);
          }

        }

      }

      //recursively call addAllDuplicatesNotInFolder for the current sub group
      //so that if the group has any duplicates it will add them
      else
      {
        addAllDuplicatesNotInFolder(parentPath, curSubGroup, selectedFiles,
                                    allInstancesDeletedFiles);

      }

      progressBar.incrementValue();
    }
  }

  /**
   * adds all files in a group or subgroups to a list of selected files.  This
   * is called by deleteDuplicatedFiles
   *
   * @param curGroup the group to add to the list of files
   * @param selectedFiles the list of files that should be added to
   * @param allInstancesDeletedFiles the list of all instance deleted files, for
   * any files which were added to selectedFiles, if all of their duplicates
   * will be deleted then they will be added to this list
   */
  private void addAllDuplicated(DuplicateGroup curGroup,
                                AbstractFileAdapterList selectedFiles,
                                AbstractFileAdapterList allInstancesDeletedFiles)
  {
    for (int subGroupCtr = 0; subGroupCtr <
         curGroup.getNumSubGroups(); subGroupCtr++)
    {
      DuplicateGroup curSubGroup = curGroup.getSubGroup(subGroupCtr);

      //if the sub group is a file group then add its file if it has
      //duplicates
      if (curSubGroup.getPath() != null && curSubGroup.isFile())
      {

        //the group has more than one duplicate and should be deleted
        if (curSubGroup.hasDuplicates())
        {
          //determine if the all duplicate file deletion should be added to
          //allInstancesDeletedFiles
          boolean allFilesAdded = true;
          for (int i = 0; i < curSubGroup.getNumFiles(); i++)
          {
            AbstractFileAdapter curFile = curSubGroup.getFile(i);
            if (selectedFiles.indexOf(curFile) == -1)
            {
              allFilesAdded = false;
              break;
            }
          }

          //if all of the files were selected then add it to all instance
          //deleted files
          if (allFilesAdded)
          {
            allInstancesDeletedFiles.addIfDoesNotExist(
              AbstractFileAdapterManager.getFileAdapter(
              curSubGroup.getPath()));
          }

          //add it to selected files
          selectedFiles.addIfDoesNotExist(AbstractFileAdapterManager.getFileAdapter(
            curSubGroup.getPath()));
        }

      }

      //recursively call addAllDuplicated for the current sub group so that 
      //if the sub group has any files with duplicates they will be deleted
      else
      {
        addAllDuplicated(curSubGroup, selectedFiles,
                         allInstancesDeletedFiles);
      }

      progressBar.incrementValue();
    }
  }

  /**
   * this will delete all files that are duplicated
   */
  public synchronized void deleteDuplicatedFiles()
  {
    try
    {
      AbstractFileAdapterList selectedFiles = new AbstractFileAdapterList();
      //list of files that were selected and the user selected to warn about
      //deleting all instances of the file
      AbstractFileAdapterList allInstancesDeletedFiles =
      new AbstractFileAdapterList();

      DuplicateGroup curGroup = null;

      //loop through all of the rows looking for files to delete
      for (int i = 0; i < resultsModel.getRowCount(); i++)
      {
        Object curRowObject = resultsModel.getRowObject(i);

        if (curRowObject instanceof DuplicateGroup)
        {
          curGroup = (DuplicateGroup) curRowObject;

          if (isRowSelected(i))
          {
            // Same as above: addAllDuplicated increments once per subgroup visited.
            progressBar.setMaximum(progressBar.getMaximum() +
                                   curGroup.getTotalNumSubGroups());

            if (curGroup.getPath() != null && !curGroup.isFile())
            {
              addAllDuplicated(curGroup, selectedFiles,
                               allInstancesDeletedFiles);
            }

          }
        }

        if (progressBar.isCancelled())
        {
          return;
        }

        progressBar.incrementValue();
      }

      //check if we need to show a warning that all instances of the file will
      //be deleted, if we don't then we will return.  This can also return
      //false if the user selects to cancel the deletion
      if (showDeleteAllInstanceWarning(allInstancesDeletedFiles))
      {
        doDelete(selectedFiles, false);
      }

    }

    catch (Exception e)
    {
      ErrorDialog.
      showException("DuplicateResultsTable:deleteDuplicatesOfFiles", e);
      status = STATUS_FINISHED_WITH_ERRORS;
    }
  }

  /**
   * either deletes all files or all but the newest file for each group
   *
   * @param addGroupFile if this is true then the AbstractFileAdapter of the
   * group will be added to selected files, this is used because in deleting
   * all but one file we really want to delete the file of the group as it is
   * aliased as the first file
   * @param deleteNewest if this is true then we want to delete the newest file
   * @param deleteOldest if this is true then we want to delete the oldest file
   * @param deleteFirst if this is true then we want to delete the first file
   */
  private synchronized void doDeleteAdvanced(boolean addGroupFile,
                                             boolean deleteNewest,
                                             boolean deleteOldest,
                                             boolean deleteFirst)
  {
    try
    {
      AbstractFileAdapterList selectedFiles = new AbstractFileAdapterList();
      DuplicateGroup curGroup = null;

      for (int i = 0; i < resultsModel.getRowCount(); i++)
      {
        Object curRowObject = resultsModel.getRowObject(i);

        if (curRowObject instanceof DuplicateGroup)
        {
          curGroup = (DuplicateGroup) curRowObject;

          if (isRowSelected(i))
          {
            // addFilesForGroupAdvanced increments once per group it visits, including nested ones.
            progressBar.setMaximum(progressBar.getMaximum() +
                                   curGroup.getTotalNumSubGroups());

            addFilesForGroupAdvanced(curGroup, selectedFiles, addGroupFile,
                                     deleteNewest, deleteOldest, deleteFirst);

          }
        }

        if (progressBar.isCancelled())
        {
          return;
        }

        progressBar.incrementValue();
      }

      // doDelete sets its own range for the deletion phase, so the bar restarts at zero.
      progressBar.setValue(0);
      doDelete(selectedFiles, false);
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException("DuplicateResultsTable:deleteAllButNewest", e);
    }
  }

  /**
   * adds the files in the group and any subgroups files which possess files in
   * the group to a list of files to be later deleted
   *
   * @param curGroup the group that we are going to add files to delete
   * @param selectedFiles the list of files to delete
   * @param addGroupFile if this is true then the AbstractFileAdapter of the
   * group will be added to selected files, this is used because in deleting
   * all but one file we really want to delete the file of the group as it is
   * aliased as the first file
   * @param deleteNewest if this is true then we want to delete the newest file
   * @param deleteOldest if this is true then we want to delete the oldest file
   * @param deleteFirst if this is true then we want to delete the first file
   */
  private void addFilesForGroupAdvanced(DuplicateGroup curGroup,
                                        AbstractFileAdapterList
                                        selectedFiles,
                                        boolean addGroupFile,
                                        boolean deleteNewest,
                                        boolean deleteOldest,
                                        boolean deleteFirst)
  {
    try
    {
      //add all of the files in the group.  If we do not have any subgroups
      //then we can just add all of the files in the group list and return,
      //otherwise we need to call addFilesForGroupAdvanced on each subgroup in
      //this group
      if (curGroup.getNumFiles() > 0)
      {
        //check addGroupFile, if it is true then want to add the group file
        //which is in the path of the group, if it is false we don't want to
        //add it.  We scan to make certain we haven't already added the file 
        //because in a group with multiple subgroups we would add a file for 
        //every subgroup
        if (addGroupFile && curGroup.isFile())
        {
          selectedFiles.addIfDoesNotExist(AbstractFileAdapterManager.
                                          getFileAdapter(curGroup.getPath()));
        }

        selectedFiles.addAllIfDoesNotExist(curGroup.getFiles());

        //if not deleteNewest then do not add the newest file, we do this by
        //removing the newest file from the selectedFiles
        if (!deleteNewest)
        {
          selectedFiles.remove(curGroup.getNewestFile());
        }

        //if not deleteOldest then do not add the oldest file, we do this by
        //removing the oldest file from the selectedFiles
        if (!deleteOldest)
        {
          selectedFiles.remove(curGroup.getOldestFile());
        }

        //if not deleteFirst then do not add the first file, we do this by
        //removing the first file from the selectedFiles
        if (!deleteFirst)
        {
          // Index 0 is used, so this assumes the group has at least one file, which the
          // getNumFiles() > 0 branch guarantees.
          selectedFiles.remove(curGroup.getFile(0));
        }
      }
      else
      {
        //the group has no files of its own, so add the files of each of its
        //subgroups, this way if a subgroup contains all of the files for
        //another subgroup but they represent different folders then we will
        //get files for both groups
        for (int i = 0; i < curGroup.getNumSubGroups(); i++)
        {
          //recursively add the files for each group, all files for a group will
          //be added if the group has no subgroups, if it has subgroups then
          //it gets the files for each subgroup
          addFilesForGroupAdvanced(curGroup.getSubGroup(i), selectedFiles,
                                   addGroupFile, deleteNewest, deleteOldest,
                                   deleteFirst);
        }
      }

      progressBar.incrementValue();
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException("DuplicateResultsTable:deleteAllButNewest", e);
    }
  }

  /**
   * remove all selected items or those files that live in the groups of
   * selected items from the results
   *
   * @param ignoreAllDuplicates true if we want to ignore all duplicate items
   * for files which are part of a ignored group
   */
  private synchronized void ignoreSelectedItems(boolean ignoreAllDuplicates)
  {
    try
    {
      // getSelectedFilesWithChildren returns null after showing its own error. The size() call
      // below then throws, and the catch shows a second error.
      AbstractFileAdapterList selectedFiles = getSelectedFilesWithChildren(
        ignoreAllDuplicates);

      progressBar.setStatusText("Starting to Ignore Files");
      //the maximum should be the actual number of files.  The number
      //of files will be one less than the number of list items
      progressBar.setMaximum(selectedFiles.size() - 1);

      //allow to be cancelled
      progressBar.setCancelable(true);

      //next do the ignores
      for (int i = selectedFiles.size() - 1; i >= 0; i--)
      {
        AbstractFileAdapter curAdapter =
        (AbstractFileAdapter) selectedFiles.get(i);

        progressBar.setStatusText("Ignoring " + curAdapter.getFullPath());
        progressBar.incrementValue();

        // Here the item is removed before the cancel is checked, so the item current at cancel is
        // also ignored. doDelete checks first and skips it.
        resultsModel.removeProxy(curAdapter);

        //quit if the user cancels
        if (progressBar.isCancelled())
        {
          break;
        }
      }

      //turn off canceling of the progress bar since we are finished ignoring
      //all of the files
      progressBar.setCancelable(false);

      //reset the value of the progress bar back to 0 and put 
      //the number of ignored files in the status text
      progressBar.setValue(0);
      // Nothing in the ignore path adds to filesNotDeleted, so this count equals the size of
      // selectedFiles.
      progressBar.setStatusText("Finished ignoring " +
                                (selectedFiles.size() - filesNotDeleted.size())
                                + " files");

      //rebuild the model since some rows may have been removed
      resultsModel.reconsolidate();
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException("DuplicateResultsTable:ignoreSelectedItems", e);
      status = STATUS_FINISHED_WITH_ERRORS;
    }

  }

  /**
   * returns a list of all selected files and their children.  This is called
   * to get a list of selected files to either be ignored or replaced with
   * links
   *
   * @param addDuplicateFiles if true then the duplicate files of any groups
   * will be added
   * @return a list of all selected files and file groups, or null if an error
   * occurred
   */
  private AbstractFileAdapterList getSelectedFilesWithChildren(
    boolean addDuplicateFiles)
  {
    try
    {
      //this list will contain the list of selected files
      AbstractFileAdapterList selectedFiles = new AbstractFileAdapterList();
      DuplicateGroup curGroup = null;

      for (int i = 0; i < resultsModel.getRowCount(); i++)
      {
        Object curRowObject = resultsModel.getRowObject(i);

        //if this row is selected then add the duplicates of that group
        if (isRowSelected(i))
        {
          //add the file or the group of files
          if (curRowObject instanceof DuplicateGroup)
          {
            curGroup = (DuplicateGroup) curRowObject;
            addFilesFromGroupToList(selectedFiles, curGroup,
                                    addDuplicateFiles);
          }
          else
          {
            selectedFiles.addIfDoesNotExist((AbstractFileAdapter) curRowObject);
          }
        }
      }

      return selectedFiles;
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException(
        "DuplicateResultsTable:getSelectedFilesWithChildren", e);
      return null;
    }
  }

  /**
   * adds all of the files from the passed in duplicate group to a list of
   * files.
   *
   * @param selectedFiles the list of selected files
   * @param curGroup the group to add to the list
   * @param addDuplicateFiles if true then the duplicate files of any groups
   * will be added
   */
  private void addFilesFromGroupToList(AbstractFileAdapterList selectedFiles,
                                       DuplicateGroup curGroup,
                                       boolean addDuplicateFiles)
  {

    if (curGroup.getPath() != null)
    {
      //if the group is a file group then add its file
      if (curGroup.isFile())
      {
        selectedFiles.addIfDoesNotExist(AbstractFileAdapterManager.
                                        getFileAdapter(curGroup.getPath()));
      }

      //otherwise add the folder, its children and its sub groups
      else
      {
        AbstractFileAdapter groupAdapter =
        AbstractFileAdapterManager.getFileAdapter(curGroup.getPath());

        selectedFiles.addIfDoesNotExist(groupAdapter);
        //add all subfiles to the group
        addSubFilesToDeletionList(groupAdapter, selectedFiles);

        for (int i = 0; i < curGroup.getNumSubGroups(); i++)
        {
          addFilesFromGroupToList(selectedFiles,
                                  curGroup.getSubGroup(i),
                                  addDuplicateFiles);
        }
      }

    }
    //check if we are adding duplicate files if we have no
    //children then add all duplicates
    if (curGroup.getPath() == null || addDuplicateFiles)
    {
      // Files are added last to first, which fixes their order in the list and so in any
      // validation string built from it.
      for (int i = curGroup.getNumFiles() - 1; i >= 0; i--)
      {
        selectedFiles.addIfDoesNotExist(curGroup.getFile(i));
      }
    }

  }

  /**
   * returns true if the passed in row is currently selected
   *
   * @param row the row to determine if it is selected
   * @return true if the row is selected
   */
  private synchronized boolean isRowSelected(int row)
  {
    try
    {
      //loop through all of the selected rows and return true
      //if we have a match on any row
      for (int i = 0; i < selectedRows.length; i++)
      {
        //if the selected row is equal to the given row then we return true
        if (selectedRows[i] == row)
        {
          return true;
        }
      }

      //we didn't find a match, return false
      return false;
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException("DuplicateResultsTable:isRowSelected", e);
      return false;
    }
  }

  /**
   * this class represents a group of one source file which will have one or
   * more duplicates replaced with links
   */
  private class LinkCreationGroup
  {
    //the source file represents the file which will be linked to
    protected AbstractFileAdapter sourceFile;

    //the duplicates to replace with links
    protected AbstractFileAdapterList duplicatesToReplaceWithLinks =
    new AbstractFileAdapterList();

  }

  /**
   * When true, each step of replaceDuplicatesOfSelectedWithLinks is written to the log.
   */
  private static final boolean debugReplaceDuplicatesOfSelectedWithLink = true;

  /**
   * the duplicates of each selected item will be replaced with a link to the
   * item.  We build the list of all items which will be replaced and if any
   * of the items which will be linked to is in that list we cancel the
   * operation before anything is replaced.
   */
  private synchronized void replaceDuplicatesOfSelectedWithLinks()
  {
    try
    {
      AbstractFileAdapterList selectedFiles =
      getSelectedFilesWithChildren(true);

      if (debugReplaceDuplicatesOfSelectedWithLink)
      {
        zsLogger.write("Starting replaceDuplicatesOfFSelectedWithLinks");
      }

      progressBar.setStatusText(
        "Starting to Replace Duplicates of Selected Files with Links");
      //the maximum should be the actual number of files.  The number
      //of files will be one less than the number of list items
      progressBar.setMaximum(selectedFiles.size() - 1);

      //allow to be cancelled
      progressBar.setCancelable(true);

      //the current selected group
      DuplicateGroup curGroup = null;

      //the file which will be linked to
      AbstractFileAdapter sourceFile = null;

      //the array of link creation groups
      ArrayList linkCreationGroups = new ArrayList();

      for (int i = 0; i < resultsModel.getRowCount(); i++)
      {
        Object curRowObject = resultsModel.getRowObject(i);
        // curGroup is cleared for each row so an earlier row's group is never reused. sourceFile
        // is set in every branch that leaves curGroup non-null, so a stale sourceFile is never
        // used.
        curGroup = null;

        if (isRowSelected(i))
        {
          if (debugReplaceDuplicatesOfSelectedWithLink)
          {
            zsLogger.write("\tRow " + i + " is selected.");
          }

          //if this row is selected then add the group of files, or the single
          //file
          if (curRowObject instanceof DuplicateGroup)
          {
            curGroup = (DuplicateGroup) curRowObject;

            //if it isn't a file group then we can't create the original source
            //file for the link
            if (curGroup.isFileGroup())
            {
              sourceFile = AbstractFileAdapterManager.getFileAdapter(
                curGroup.getPath());
            }
            else
            {
              if (debugReplaceDuplicatesOfSelectedWithLink)
              {
                zsLogger.write(
                  "The selected group is not a file group, cannot replace duplicates with link");
              }
              // Clearing curGroup skips the link group below for this row.
              curGroup = null;
            }
          }

          //for non groups we will grab the group of the first item that is a group
          else
          {
            // getGroupForFileAtRow may return no group, in which case the row adds no link
            // creation group.
            curGroup = resultsModel.getGroupForFileAtRow(i);
            sourceFile = (AbstractFileAdapter) curRowObject;
          }

          //if the group was found then create the new link creation group
          if (curGroup != null)
          {
            if (debugReplaceDuplicatesOfSelectedWithLink)
            {
              zsLogger.write("\t\tSource File is " + sourceFile.toString());
              zsLogger.write("\t\tGroup is " + curGroup);
            }

            LinkCreationGroup linkGroup = new LinkCreationGroup();
            linkGroup.sourceFile = sourceFile;

            linkGroup.duplicatesToReplaceWithLinks =
            curGroup.getDuplicatesOf(linkGroup.sourceFile);

            if (debugReplaceDuplicatesOfSelectedWithLink)
            {
              zsLogger.write("\t\tNum Duplicates is " +
                             linkGroup.duplicatesToReplaceWithLinks.size());
            }

            linkCreationGroups.add(linkGroup);
          }
        }
      }

      //next check that items which we are linking to aren't going to be
      //replaced, by checking up front we avoid replacing some files with
      //links and then determining that one of them can't be linked to

      //the list of files to be replaced, this is passed into validate files to
      //replace with links and the files to be deleted should be the same
      AbstractFileAdapterList allFilesToBeReplaced =
      new AbstractFileAdapterList();

      //loop through and add files to allFilesToBeReplaced with links if they
      //do not already exist
      for (int i = 0; i < linkCreationGroups.size(); i++)
      {
        LinkCreationGroup curLinkGroup =
        (LinkCreationGroup) linkCreationGroups.get(i);
        allFilesToBeReplaced.addAllIfDoesNotExist(curLinkGroup.
          duplicatesToReplaceWithLinks);
      }

      for (int i = 0; i < linkCreationGroups.size(); i++)
      {
        LinkCreationGroup curLinkGroup =
        (LinkCreationGroup) linkCreationGroups.get(i);

        //check if any of the files which we are going to link to are in the
        //list of files which will be replaced
        if (allFilesToBeReplaced.indexOf(curLinkGroup.sourceFile) != -1)
        {
          progressBar.setStatusText(
            "Error file is a source file for the link and it" +
            " will be replaced " + curLinkGroup.sourceFile);
          new ThreadSafeJOptionPane().
          showMessageDialog(parentFrame,
                            "<html>Error, the file:<br>" +
                            curLinkGroup.sourceFile.toString() +
                            "<br>is in the list of files to be replaced," +
                            " but it is also a file to be linked to.<br>" +
                            "Cancelling replacing files with links.",
                            "Error replacing files with link", JOptionPane.
                            ERROR_MESSAGE);
          status = STATUS_FINISHED_WITH_ERRORS;

          return;
        }
      }
      //check that the expected values match the actual values, we do this
      //now because now we know what files will be deleted and they are the
      //same as the files to replace with links

      //check if we are validating files to be deleted
      if (validateFilesToDelete &&
          !validateFileList(
            "Checking files which will be deleted", allFilesToBeReplaced,
            expectedFilesToDelete, errors))
      {
        //return if we have not validated
        status = STATUS_FINISHED_WITH_ERRORS;
        return;
      }

      //check if we are validating files to be replaced with links
      if (validateFilesToReplaceWithLinks &&
          !validateFileList(
            "Checking files which will be replaced with links",
            allFilesToBeReplaced,
            expectedFilesToReplaceWithLinks, errors))
      {
        //return if we have not validated
        status = STATUS_FINISHED_WITH_ERRORS;
        return;
      }

      //then actually do the replacement
      for (int i = 0; i < linkCreationGroups.size(); i++)
      {
        LinkCreationGroup curLinkGroup =
        (LinkCreationGroup) linkCreationGroups.get(i);
        AbstractFileAdapter fileToLinkTo = curLinkGroup.sourceFile;

        //loop through the duplicates and replace each with a link
        for (int j = 0; j < curLinkGroup.duplicatesToReplaceWithLinks.size(); j++)
        {
          AbstractFileAdapter fileToReplaceWithLink =
          (AbstractFileAdapter) curLinkGroup.
          duplicatesToReplaceWithLinks.get(j);

          //attempt to delete the file and link to the old file
          if (fileToReplaceWithLink.delete())
          {
            fileToLinkTo.createLink(fileToReplaceWithLink.getFullPath());

            //remove it from the current selection so that it is removed
            //from the table
            resultsModel.removeProxy(fileToReplaceWithLink);
          }
          //if we could not delete the file then add it to the list of files that
          //were not deleted
          else
          {
            filesNotDeleted.add(fileToReplaceWithLink);
          }
        }
      }

      //check if validate files not deleted is selected
      if (validateFilesNotDeleted &&
          !validateFileList(
            "Checking files which were not deleted", filesNotDeleted,
            expectedFilesNotDeleted, errors))
      {
        status = STATUS_FINISHED_WITH_ERRORS;
        return;
      }

      //turn off canceling of the progress bar since we are finished replacing
      //all of the files
      progressBar.setCancelable(false);

      //reset the value of the progress bar back to 0 and put 
      //the number of replaced files in the status text
      progressBar.setValue(0);
      progressBar.setStatusText("Finished replacing " +
                                (allFilesToBeReplaced.size() -
                                 filesNotDeleted.size()) +
                                " files with links.");

      //rebuild the model since some rows may have been removed
      resultsModel.reconsolidate();

      status = STATUS_FINISHED;
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException(
        "DuplicateResultsTable:replaceDuplicatesOfFSelectedWithLinks", e);
      status = STATUS_FINISHED_WITH_ERRORS;
      return;
    }
    finally
    {
      //if there were any errors then turn off the cancel abilities of the
      //progress bar and report that the replacement of files with links failed
      if (status == STATUS_FINISHED_WITH_ERRORS)
      {
        progressBar.setCancelable(false);
        progressBar.setValue(0);
        progressBar.setStatusText(
          "There was an error while replacing files with links.");
      }

    }
  }

  private static final boolean debugAddAllDuplicatesNotInFolder = false;
  private static final boolean debugDoDelete = false;

  /**
   * replaces the selected files and duplicates with links
   */
  private synchronized void replaceSelectedAndDuplicatesWithLinks()
  {
    try
    {
      AbstractFileAdapterList selectedFiles =
      getSelectedFilesWithChildren(true);

      progressBar.setStatusText(
        "Starting to Replace Selected Files and Duplicates with Links");
      //the maximum should be the actual number of files.  The number
      //of files will be one less than the number of list items
      progressBar.setMaximum(selectedFiles.size() - 1);

      //allow to be cancelled
      progressBar.setCancelable(true);

      //replace the files with a link if the rules apply, files which no rule
      //applies to are not deleted
      doDelete(selectedFiles, true);

      //turn off canceling of the progress bar since we are finished replacing
      //all of the files
      progressBar.setCancelable(false);

      //reset the value of the progress bar back to 0 and put 
      //the number of replaced files in the status text
      progressBar.setValue(0);
      // For example, 10 collected files with 3 kept or failed reports 7 files replaced.
      if (status == STATUS_FINISHED)
      {
        progressBar.setStatusText("Finished replacing " +
                                  (selectedFiles.size() - filesNotDeleted.size())
                                  + " files with links.");
      }

      //rebuild the model since some rows may have been removed
      resultsModel.reconsolidate();
    }

    catch (Exception e)
    {
      ErrorDialog.
      showException(
        "DuplicateResultsTable:replaceSelectedAndDuplicatesWithLinks", e);
      status = STATUS_FINISHED_WITH_ERRORS;
    }
  }

}
