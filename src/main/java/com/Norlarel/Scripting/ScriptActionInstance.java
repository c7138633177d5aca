package com.Norlarel.Scripting;

import com.Norlarel.Util.DOMUtil;
import com.Norlarel.Util.ErrorDialog;
import com.Norlarel.Util.ErrorUtils;
import com.Norlarel.Util.ObjectAllocationMonitor;
import com.Norlarel.Util.StringUtils;
import com.Norlarel.Util.zsLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

/**
 * This class holds a set of parameter values, the action it is associated
 * with and the next action for both pass and failure.
 */
public class ScriptActionInstance implements Cloneable
{
	/** My current action. */
	private ScriptAction action;
	
	/** 
	 * This is the target class for the action.  The top should always be the
	 * direct target for this action.  The next one down is the target for
	 * the previous step.  Then it continues to go down.  When an action is 
	 * added/removed from a script, it should update this list (parent instance
	 * should be updated first).  While I think it goes without saying, this
	 * should never be null.  If there are no target classes, then it should
	 * have the size of 0, not null.
	 */
	private Stack targetClasses;
	
	/** A list of Parameter values. */
	private ArrayList parameterValues;

	/** This is my next action on pass. */
	private ScriptActionInstance onPassAction = null;

	/**
	 * This is the next set of actions to be executed if the action does not
	 * pass.
	 */	
	private ScriptActionInstance onFailAction = null;
	
	/**
	 * This is the parent script that owns this action.  It should always be
	 * a script or a ScriptAction.
	 */
	private Object parent;
	
    /**
     * If a script run fails for this ScriptActionInstance, 
     * then mark the script as failed and continue running 
     * the rest of the steps.
     */
    public static final byte ON_FAILURE_FAIL_AND_CONTINUE = 0;

    /**
     * If a script run fails for this ScriptActionInstance, 
     * then mark the script as failed and stop running of 
     * the script.
     */
    public static final byte ON_FAILURE_FAIL_AND_STOP = 1;
    
    /**
     * If a script run fails for this ScriptActionInstance, 
     * then stop running of the script.
     */
    public static final byte ON_FAILURE_STOP = 2;
    
    /**
     * If a script run fails for this ScriptActionInstance, 
     * then ignore failure and continue onto the next instance.
     */
    public static final byte ON_FAILURE_CONTINUE = 3;

    /**
     * If a script run fails for this ScriptActionInstance, 
     * then run the actions associated with the failure and then continue.
     */
    public static final byte ON_FAILURE_RUN_ACTION = 4;

    /**
     * How to handle failures.
     */
    private byte failureHandlerType = ON_FAILURE_FAIL_AND_CONTINUE;

	/**
	 * A no-parameter constructor used while loading.
	 */
	private ScriptActionInstance()
	{
		ObjectAllocationMonitor.objectAllocated(this.getClass());	
	}

	/**
	 * Create a new ScriptActionInstance.  This will set up both OnPass
	 * and OnFail actions using the setAction method.
	 * @param targetClasses This should be the stack of object types that the
	 *        action will be run on.
	 * @param action This is the action that will be run.
	 * @param parameterValues This contains the parameter values that will
	 *        be run.
	 */	
	public ScriptActionInstance(Stack targetClasses, ScriptAction action, 
								ArrayList parameterValues)
	{
		ObjectAllocationMonitor.objectAllocated(this.getClass());

		this.parameterValues = parameterValues;
		this.targetClasses = targetClasses;
		// targetClasses must be assigned before this call. Because action is still null, setAction
		// always runs its full setup, and setupOnPassAction reads the target stack.
		setAction(action, failureHandlerType);
	}
	
	public void finalize()
	{
		// This pairs with the allocation count made in both constructors.
		ObjectAllocationMonitor.objectDeallocated(this.getClass());		
	}

	/**
	 * This will get the type of failure handling performed for this action.
	 * @return The type of failure handler.
	 */
	public byte getFailureHandlerType() { return failureHandlerType; }
	
	/** 
	 * This will set the failure handler type.  This will update the action
	 * as appropriate.
	 * @param newType The new Failure handler type.
	 */
	public void setFailureHandlerType(byte newType)
	{
		// setAction treats a different type as a change, so the parameter values are rebuilt from
		// the action's parameter list as well.
		if (failureHandlerType != newType)
		{
			// I need to update an action based on the failure handler type.
			setAction(action, newType);
		}
	}

	
	/**
	 * Get the step number of this action.
	 * @return The Script number that this action is on.  This is in the
	 *         form of 1, 1.1, 1.1.1, 1.1.1.1 and so forth.
	 */
	public String getID()
	{
		LinkedList path = new LinkedList();
		getPath(path, true);
	
		// Now I need to look through each object in the path.
		if (path.size() == 0)
			return("Loading");
		// An instance that is not yet linked up to a Script has no step number. The same happens
		// while a file is still loading.
		if (!(path.getFirst() instanceof Script))
			return("Loading");
			
		// The script is only used to look up child indices. Numbering starts at the element after
		// it.
		Script curScript = (Script) path.getFirst(); path.removeFirst();
		Object curObject = path.getFirst(); path.removeFirst();
		Object curParent = curScript;

		StringBuffer id = new StringBuffer();
		while (curObject != null)
		{
			if (curObject instanceof ScriptActionInstance)
			{
				ScriptActionInstance curInstance = 
					(ScriptActionInstance) curObject;
				
				if (id.length() != 0)
					id.append(".");
				// Each instance adds its index under the previous path element, plus one, so step
				// numbers are one-based and separated by dots.
				id.append(curScript.getIndexOfChild(curParent, curInstance) + 1);
			}
			
			if (path.size() == 0)
				curObject = null;
			else
			{
				curParent = curObject;
				curObject = path.getFirst(); path.removeFirst();
			}
		}
		
		return(id.toString());
	}
	
	/**
	 * This will insert the new ScriptActionInstance before the current one. 
	 * This is easy if the parent is a script.  Otherwise, this will be a
	 * rather involved process.  Am I on the pass or fail path?  If On pass,
	 * set the OnPass action of the parent to the instanceToInsert.  If On
	 * Fail, set the OnFail action of the parent to the instanceToInsert.
	 * I also need to set the onPassAction of the instanceToInsert to me.
	 * It won't work if the parent is null.
	 * @param instanceToInsert This is the instance that will be inserted.
	 * @return true if instanceToInsert was successfully inserted here.
	 */
	public boolean insertBefore(ScriptActionInstance instanceToInsert)
	{
		ScriptActionInstance parentInstance;
		Script scriptParent;
		
		// Easy case, I have no parent.
		if (this.parent == null)
			return(false);

		// It's a little different if my parent is a script
		if (this.parent instanceof Script)
		{
			scriptParent = (Script) parent;
			scriptParent.setStartAction(instanceToInsert);
			instanceToInsert.setOnPassAction(this);			
		}
		else
		{
			parentInstance = (ScriptActionInstance) this.parent; 
			
			// Need to set my parent to null to pop things up
			this.setParent(null);

			// Anything that is not the owner's pass successor is taken to be its fail successor.
			// The inserted instance's own pass chain is replaced by this instance in both cases.
			if (parentInstance.getOnPassAction() == this)
			{
				parentInstance.setOnPassAction(instanceToInsert);
				instanceToInsert.setOnPassAction(this);				
			}
			else
			{
				parentInstance.setOnFailAction(instanceToInsert);
				instanceToInsert.setOnPassAction(this);				
			}
		}
		return(true);
	}

	/**
	 * This method will add and ScriptActionInstance immediately after
	 * this one.  If this script has an onPassAction already, it will need
	 * to be incorporated.  Anything that has this as a parent needs to have
	 * it changed to the new node as well.
	 * @param instanceToInsert This is the instance to insert after this one.
	 */
	public void insertAfter(ScriptActionInstance instanceToInsert)
	{
		// The order matters. The new instance takes over the current pass chain first; reversing
		// the two calls would drop that chain.
		instanceToInsert.setOnPassAction(onPassAction);
		setOnPassAction(instanceToInsert);
	}
	
	/**
	 * This method will delete ourself and correctly relink the tree.  Our
	 * parent (or the script) will be re-linked to our pass action.
	 * @return true if this node was deleted.
	 */	
	public boolean delete()
	{
		if (parent == null)
		{
			zsLogger.write("Could not delete " + toString() + 
							 " because the parent was null.");
			return(false);
		}
		// A step with no pass successor is refused, so there is always something to relink the
		// parent to. A fail branch is detached and dropped along with this step.
		if (onPassAction == null)
		{
			zsLogger.write("Could not delete " + toString() + 
							 " because the pass action was null.");
			return(false);
		}
		if (parent instanceof Script)
		{
			// Easy case, my parent is a script, so make the start action
			// whatever I was going to be.
			Script scriptParent = (Script) parent;
			scriptParent.setStartAction(onPassAction);
		}
		else
		{
			// Got a parent that is not a script (which probably means it is
			// a ScriptActionInstance Then I need to set the link of the parent
			// that held me to the onPassAction of the instance to delete.
			if (onFailAction != null)
				onFailAction.setParent(null);
			if (((ScriptActionInstance)parent).getOnFailAction() == this)
				((ScriptActionInstance)parent).setOnFailAction(onPassAction);
			else
				((ScriptActionInstance)parent).setOnPassAction(onPassAction);
			onPassAction = onFailAction = null;
			parent = null;
		}
		return(true);
	}
	
	/**
	 * This method will get the action that has the step number passed in.
	 * This method may return null.
	 * @param stepNumber The number in the script for this step.  (e.g.
	 * 1.3.1.2 or 3.2.4)
	 * @return The action for the number.  This may be null.
	 */	
	protected ScriptActionInstance getActionByStepNumber(String stepNumber)
	{
		ScriptActionInstance curAction;
		
		// Direct successors are checked first. After that the fail subtree is searched before the
		// pass chain. Each check computes a step number by walking up to the script.
		if ((onPassAction != null) &&
			(onPassAction.getID().equals(stepNumber)))
			return(onPassAction);
		else if ((onFailAction != null) &&
				 (onFailAction.getID().equals(stepNumber)))
			return(onFailAction);
		else if (onFailAction != null)
		{
			curAction = onFailAction.getActionByStepNumber(stepNumber);
			if (curAction != null) return(curAction);
		}		
		if (onPassAction != null)
		{
			curAction = onPassAction.getActionByStepNumber(stepNumber);
			if (curAction != null) return(curAction);
		}
		return(null);
	}	
	
	/**
	 * Get the path of the our parent and us.  This probably should be called
	 * on a node of an ScriptActionInstance that has a Script as a parent.
	 * This is the treeParent plus this node.
	 * @return The path of this node.
	 */	
	public TreePath getPath()
	{
		LinkedList path = new LinkedList();
		getPath(path, true);
		return(new TreePath(path.toArray()));
	}
	
	/**
	 * This method will return a path array up to the root of the script tree.
	 * Since each parent could be a ScriptActionInstance or a Script, I need 
	 * to do this manually.
	 * @param path The list that will contain the path.  This list will
	 *             probably be ordered with the oldest parent first and
	 *             my node last (assuming everything is working properly).
	 * @param addThis If true, I will add myself to the list.  Only the caller
	 *                should set this to false.
	 */
	private void getPath(LinkedList path, boolean addThis)
	{
		// Prefix entry goes before my parent's and is used to put myself
		// before my parent, if necessary.
		if (addThis)
			path.addFirst(this);
		// Pass successors sit at the same tree level as their owner, so a pass child asks its
		// owner to continue upward without adding itself. A fail child sits one level below its
		// owner, so the owner is added. For Script → A, A pass → B, B pass → C, the path of C is
		// [Script, C]. For A fail → F, the path of F is [Script, A, F].
		if (parent != null)
		{
			if (parent instanceof ScriptActionInstance)
			{
				ScriptActionInstance parentScript = 
					(ScriptActionInstance) parent;
				
				// Now I need to check if the parent is on Fail.  Then my
				// position is actually before the parent, so I want to 
				// add it first.
				if (parentScript.getOnFailAction() == this)
					parentScript.getPath(path, true);
				else
					parentScript.getPath(path, false);
			}
			else
				path.addFirst(parent);
		}
	}

	/**
	 * Get the target class for the action.  If the targetClasses stack is of
	 * size 1 or more, I'll return the top object.
	 * @return The Class that I am running on.
	 */		
	public Class getTargetClass()
	{
		if (targetClasses.size() == 0)
			return(null);
		
		try
		{
			// A non-Class entry on the stack shows an error dialog and gives null.
			return((Class) this.targetClasses.peek());
		}
		catch(Exception e)
		{
			ErrorDialog.showException("ScriptActionInstance.getTargetClass - " +
									  this.toString(), e);
		}
		return(null);
	}
	
	/**
	 * This will return the class that preceeded this instance.  This will
	 * be the instance targetClasses[top-1].
	 * @return The Class that preceded this instance.  This can be null.
	 */
	public Class getPreviousTargetClass()
	{
		if (targetClasses.size() >= 2)
		{
			// Stack.get counts from the bottom. With a stack of size 3, index 1 is the entry just
			// below the top.
			return((Class) targetClasses.get(targetClasses.size() - 2));
		}
		else
		{
			return(null);
		}
	}
	
	/**
	 * This will get all of the classes that this item could possibly run on.
	 * @return The class stack.
	 */
	public Stack getTargetClasses()
	{
		// The stack itself is returned, so changes made by the caller affect this instance.
		return(targetClasses);
	}
	
	/**
	 * This method will return true if the action of this node can fail.
	 * @return true if the action can fail.
	 */
	public boolean canFail()
	{
		return(action.canFail());
	}
	
	/**
	 * Get the parent of this node.
	 * @return The parent of this node.  This can be null (when moving a node 
	 * 		   or when it was just created.  This should always be a script or
	 * 		   a ScriptActionInstance.
	 */
	public Object getParent()
	{
		return(parent);
	}
	
	/**
	 * Set the parent of this node.  This should be a script or a 
	 * ScriptActionInstance.  You'll want to update the parent to your
	 * child (if necessary).
	 * @param newParent The new parent of this node.
	 */	
	public void setParent(Object newParent)
	{
		parent = newParent;
	}	

	/**
	 * Get the number of actions that are contained at this point in the tree.
	 * @return The number of lines that this node takes up in the script tree.
	 */
	public int getSize()
	{
		// The count includes this step, its whole pass chain and every fail subtree beneath it.
		int size = 1;
		
		if (onPassAction != null)
			size += onPassAction.getSize();			
		if (onFailAction != null)
			size += onFailAction.getSize();
		return(size);
	}
	
	/**
	 * Get the width of this node (the length of the treePath from root to
	 * me).
	 * @return The number of nodes from root to me.
	 */	
	public int getIndentLevel()
	{
		LinkedList path = new LinkedList();
		// This instance is left out and the root is subtracted. C on a pass chain gives [Script],
		// so 0. F under A's fail branch gives [Script, A], so 1.
		getPath(path, false);
		return(path.size() - 1);
	}
	
	/**
	 * This method will determine if the run method should be executed on
	 * the event handling (e.g. Swing) thread.
	 * @return true if the run method should be run on the event
	 * dispatching thread.
	 */
	public boolean runOnEventDispatch()
	{
		return(action.runOnEventDispatch());
	}
	
	/**
	 * This will run the action using the parameters specified by the user.
	 * This also finds the current Scriptable object to use.
	 * @param scriptObject The script object to run on.  This must not be null.
	 * @param scriptVariables The variables that are used for running the 
	 *                        script.
	 * @param scriptableStack This contains all of the nodes as I travel throw
	 *                        the script.  I will modify the contents based
	 *                        on what has been run.
	 * @param results A place where the results can be written if desired.
	 * @return The result from running the action.
	 */
	public ScriptResult run(Scriptable scriptObject, ArrayList scriptVariables,
							Stack scriptableStack, StringBuffer results)
	{
		Class targetClass;
		ScriptResult result;
		
		// Make sure the script object is of the expected type
		targetClass = this.getTargetClass();
		// On a class mismatch the action is not run, and no next action is set on the returned
		// result.
		if (!targetClass.isAssignableFrom(scriptObject.getClass()))
		{
			ScriptActionVariable variable = action.getVariable(scriptVariables, 
					"Script Passes");
			
			// I need to set my variable
			variable.setValue("false");			
			
			return(new ScriptResult(false, "Script Object was not the correct " + 
										   "class.  Expected " + 
										   targetClass.getName() + 
										   " was " + scriptObject.getClass().getName(), 
										   scriptObject));
		}
		
		// Now I need to run the Action
		result = action.run(scriptObject, parameterValues, scriptVariables, 
						    results);
		
		updateNextActionForResult(result, scriptVariables, scriptableStack);
		return(result);
	}
	
	/**
	 * This method will update the next action that will be run based on the
	 * result passed in.
	 * @param result The result of running this action (the return value from
	 *               run()).
	 * @param scriptVariables The variables that are used for running the 
	 *                        script.
	 * @param scriptableStack This contains all of the nodes as I travel throw
	 *                        the script.  I will modify the contents based
	 *                        on what has been run.
	 */
	protected void updateNextActionForResult(ScriptResult result, 
										  ArrayList scriptVariables,
										  Stack scriptableStack)
	{
		// A null scriptable means the action stepped back out of its object. The stack must hold
		// at least two entries here; otherwise peek after the pop throws EmptyStackException.
		if (result.currentScriptable == null)
		{
			// I will revert the script object back to the previous level
			// by popping off this script and looking at the next item of
			// the stack to get my scriptable.
			scriptableStack.pop();
			result.currentScriptable = 
					(Scriptable) scriptableStack.peek();
		}
		else if (!result.currentScriptable.equals(scriptableStack.peek()))
		{
			scriptableStack.push(result.currentScriptable);
		}
		
		// A result state of 1 means the action passed.
		if (result.resultState == 1)
		{
			// Only resultState 1 counts as a pass. Every other value goes through the failure
			// handler type.
			result.setNextAction(onPassAction);
		}
		else if (failureHandlerType == 
				 ScriptActionInstance.ON_FAILURE_RUN_ACTION)
		{
			result.setNextAction(onFailAction);
		}
		else if (failureHandlerType == 
			 	 ScriptActionInstance.ON_FAILURE_FAIL_AND_CONTINUE)
		{
			ScriptActionVariable variable = 
			action.getVariable(scriptVariables, 
					"Script Passes");
	
			// I need to set my variable
			variable.setValue("false");
			result.setNextAction(onPassAction);
		}
		else if (failureHandlerType == 
			 	ScriptActionInstance.ON_FAILURE_FAIL_AND_STOP)
		{
			ScriptActionVariable variable = 
			action.getVariable(scriptVariables, 
					"Script Passes");
	
			// I need to set my variable
			variable.setValue("false");			
		}
		else if (failureHandlerType == 
			 	ScriptActionInstance.ON_FAILURE_STOP)
		{
			result.setNextAction(null);
		}
		else if (failureHandlerType == 
			 	ScriptActionInstance.ON_FAILURE_CONTINUE)
		{
			result.setNextAction(onPassAction);
		}
	}

	/**
	 * Get the ScriptAction for this instance.
	 * @return The ScriptAction used by this instance.
	 */	
	public ScriptAction getAction()
	{
		return(action);
	}
	
	/**
	 * Set the action to be run.  If you use this action to set your action,
	 * this will set up the next action for both pass and failure
	 * @param newAction The new action to be run.
	 * @param failureHandlerType The type of failure handling.
	 */	
	public void setAction(ScriptAction newAction, byte failureHandlerType)
	{
		// If they use setAction, I want to check if they are setting the
		// same action.  If so, I don't want to clear out the parameter
		// values.  I'll just leave them as they are.
		if ((action == null) || 
		    (!action.getName().equals(newAction.getName())) ||
			(this.failureHandlerType != failureHandlerType))
		{
			// The same name with the same handler type skips everything below, so parameter values
			// survive. A SALoop always gets ON_FAILURE_RUN_ACTION, whatever type is passed in.
			action = newAction;
			
			// I should set my failure handlerType to what was passed in.
			// But if this is a loop, I'm going to hard set it to run
			// the failure action.
			if (action instanceof SALoop)
				this.failureHandlerType = ScriptActionInstance.ON_FAILURE_RUN_ACTION;
			else
				this.failureHandlerType = failureHandlerType;
			
			// Branch terminators don't have actions (such as End Script)
			if (!action.isBranchTerminator())
			{
				// failureHandlerType is assigned above before this point. setupOnFailAction
				// depends on it to decide whether a fail branch exists.
				this.setupOnPassAction();
				this.setupOnFailAction();
			}
			else
			{
				this.onPassAction = this.onFailAction = null;
			}
			
			// Now go through and set up the parameter values.  Each
			// parameter will contain the name of the item and the
			// value I want to set it to.
			parameterValues = new ArrayList();
			// New parameter objects are built, so setValue on this instance's list does not change
			// the entries in the action's own parameter list.
			int paramSize = action.getParameters().size();
			for (int i = 0; i < paramSize; i++)
			{
				ScriptActionParameter curParam = (ScriptActionParameter) 
												 action.getParameters().get(i);
				
				// Copy the current parameters
				parameterValues.add(new ScriptActionParameter(
												curParam.getName(),
												curParam.getValue(),
												curParam.getValidValues()));
			}
		}
	}
	
	/**
	 * Get the next target class for this action.  The return value of this
	 * can be a class we are already running on, a superclass, a subclass
	 * (probably a property) or null (end of execution).
	 * @param onFailure If true, I should get the next target for the onFail
	 *                  action.
	 * @return The new target for the current action.
	 */
	public Class getNextTargetClass(boolean onFailure)
	{
		// Let's start with our current target (type of script object we
		// are working on now
		Class nextTarget = this.action.getNextTargetClass(this.getTargetClass(), 
														  parameterValues, 
														  onFailure);
		// A null from the action means the step returns to the object below, which is the previous
		// target class.
		if (nextTarget == null)
			nextTarget = this.getPreviousTargetClass();
		return(nextTarget);
	}
	
	/**
	 * Get the new target stack for this action.  This is the current target
	 * stack with the addition of the next target (if necessary).
	 * @param onFailure If true, I should get the next target for the onFail
	 *                  action.
	 * @return The new target stack for the current action.
	 */
	public Stack getNextTargetStack(boolean onFailure)
	{
		// Let's start with our current target (type of script object we
		// are working on now
		Class nextTarget = this.action.getNextTargetClass(this.getTargetClass(), 
														  parameterValues, 
														  onFailure);
		
		// If it is null, I go back to the previous target (if there is one)
		Stack newStack = (Stack) this.targetClasses.clone();
		// The clone keeps this instance's stack untouched. With [A, B], a null next target gives
		// [A]. With [A], it stays [A], because the bottom entry is never popped. With [A] and next
		// target B, the result is [A, B].
		if (nextTarget == null)
		{
			if (newStack.size() > 1)
				newStack.pop();
		}
		else if (!nextTarget.equals(newStack.peek()))
			newStack.push(nextTarget);
		return(newStack);
	}
	
	/**
	 * Set up the onPassAction for this node.  An existing pass action is
	 * kept unless it is a branch terminator on the wrong target class;
	 * otherwise an End Script action is created.
	 */
	protected void setupOnPassAction()
	{
		// If the current pass action is the correct class, don't worry about
		// it.
		if (onPassAction != null)
		{
		    // An existing pass successor is kept if it already runs on the next target class, or
		    // if it is a real action rather than a branch terminator. Only a terminator on the
		    // wrong class is replaced by a new End Script.
		    if (onPassAction.getTargetClass().equals(
			        this.getNextTargetClass(false)))
		        return;
		    
			if (!onPassAction.getAction().isBranchTerminator())
				return;
		}

		Stack nextTargetStack = this.getNextTargetStack(false);
		
		onPassAction = new ScriptActionInstance(nextTargetStack, new SAEndScript(), 
												new ArrayList());
		onPassAction.setParent(this);
	}
	
	/**
	 * Set up the onFailAction for this node.  If the failure handler does not
	 * run an action, then the onFailAction will be set to null.
	 */
	private void setupOnFailAction()
	{
		// Only ON_FAILURE_RUN_ACTION has a fail branch. An existing fail successor is kept as it
		// is, whatever its target class.
		if (failureHandlerType == ON_FAILURE_RUN_ACTION)
		{
			// If the current OnFailAction is already set up, don't
			// worry about it
			if (onFailAction != null)
				return;
			
			Stack nextTargetStack = this.getNextTargetStack(true);			
			
			// If it is a loop, then the failure action is a continue action.
			if (this.action instanceof SALoop)
			{
				onFailAction = new ScriptActionInstance(nextTargetStack, new SAContinue(), 
						new ArrayList());
				onFailAction.setParent(this);
			}
			else
			{
				onFailAction = new ScriptActionInstance(nextTargetStack, new SASetScriptFailure(), 
						new ArrayList());
				onFailAction.setParent(this);
			}
		}
		else
		{
			onFailAction = null;
		}
	}
	
	/**
	 * Set the pass action of this instance.
	 * @param action The action to set as my onPassAction.  This should really
	 *        be an ScriptActionInstance of type SAEndScript, SAAssertPass
	 *        or SAContinue.
	 */	
	public void setOnPassAction(ScriptActionInstance action)
	{
		if (onPassAction != action)
		{
			onPassAction = action;
			if (onPassAction != null)
			{
				onPassAction.setParent(this);
			}
		}
	}
	
	/**
	 * Get the action that will be run on success.
	 * @return The action to run when I pass.
	 */	
	public ScriptActionInstance getOnPassAction()
	{
		return(onPassAction);
	}
	
	/**
	 * Set the fail action of this instance.
	 * @param action The action to set as my onFailAction.  This should really
	 *        be an ScriptActionInstance of type SAEndScript, SAAssertPass, SAContinue
	 *        or SAEndScriptAssertFailure
	 */	
	public void setOnFailAction(ScriptActionInstance action)
	{
		if (onFailAction != action)
		{
			onFailAction = action;
			if (onFailAction != null)
			{
				onFailAction.setParent(this);
			}
		}
	}

	/**
	 * Get the action that will be run on failure.
	 * @return The action to run when I fail.
	 */	
	public ScriptActionInstance getOnFailAction()
	{
		return(onFailAction);
	}

	/**
	 * Get a short description of this Action.
	 * @return A short description of this action.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(getID() + ": ");
			
		buffer.append(action.getName());
		buffer.append("(");

		// Now I need to write out the parameter values.
		int paramValsSize = parameterValues.size();
		for (int i = 0; i < paramValsSize; i++)
		{
			// Add comma as necessary.
			if (i != 0)
			{
				buffer.append(", ");
			}
			
			ScriptActionParameter curParam = (ScriptActionParameter)
											 parameterValues.get(i);
			buffer.append(curParam.getName() + '=' + curParam.getValue());
		}
		
		// And finally finish off
		buffer.append(")");
		return(buffer.toString());
	}

	/**
	 * This method will get a text description of this node and all of its
	 * children.
	 * @param buffer The script will be written here.
	 * @param indent The indent from the left of the parent.  0 would mean
	 *               that I am on the same node as my script.  1 would mean
	 *               I am indented one level below my parent.
	 */
	public void getScriptAsText(StringBuffer buffer, int indent)
	{
		buffer.append(StringUtils.repeatString("|   ", indent));
		buffer.append("|-->");
		buffer.append(toString());
		buffer.append(StringUtils.lineSeparator);
			
		// I can't have any children for the fail path (but it's TreeParent
		// can).  So anything I want to go on fail is my onFailAction.
		if (onFailAction != null)
		{
			// The fail subtree is printed one level deeper, under an "(On Failure)" marker, before
			// the pass chain. The pass chain continues at this instance's own indent.
			buffer.append(StringUtils.repeatString("|   ", indent + 1)
						  + "'   (On Failure)" + StringUtils.lineSeparator);
			onFailAction.getScriptAsText(buffer, indent + 1);
		}
		
		// On pass actions are on the same tree level as I am so I run them
		// with my same indent level.
		if (onPassAction != null)
			onPassAction.getScriptAsText(buffer, indent);
	}

	/**
	 * Get the parameters associated with the current actions.
	 * @return an ArrayList of ScriptActionParameter objects.
	 */
 	public ArrayList getParameters()
 	{
 		return(parameterValues);
 	}
 	
 	/**
 	 * This method will be used to get the passed in parameter's value (which
 	 * may be a substitution variable).
 	 * @param parameterName The name of the parameter to get the value of.
 	 * @param variables The variables that can be used for expansion into 
 	 *                  the string.
 	 * @return The value of the passed in parameter name, replacing any
 	 *         variables as necessary.
 	 */
 	public String getParameterValue(String parameterName, ArrayList variables)
 	{
 		return(action.getParameterValue(parameterValues, parameterName,
 										variables));
 	}
 	
 	/**
 	 * Set the value for the parameter whose name was passed in.
 	 * @param parameterName This is the name of the parameter in question.
 	 * @param newValue This is the new value for this parameter.  This may be
 	 *                 null.
 	 */
 	public void setParameterValue(String parameterName, String newValue)
 	{
 		int paramSize = parameterValues.size();
 		for (int i = 0; i < paramSize; i++)
 		{
 			ScriptActionParameter curParam = (ScriptActionParameter)
 											 parameterValues.get(i);
 			// Every parameter with a matching name is updated, not just the first.
 			if (curParam.getName().equals(parameterName))
 				curParam.setValue(newValue);
 		}
 		
 		// Finally, do I need to update my nextAction now?
 		
 		// Did something change that makes sense to run?
 		Class nextTarget = this.getNextTargetClass(false);
 		// This compares Class references, which is enough because a loaded class has a single
 		// Class object.
 		if ((onPassAction != null) &&
		     (nextTarget != onPassAction.getTargetClass()))
		{
			setupOnPassAction();
		}
 		
		// Did something change that makes sense to run?
 		nextTarget = this.getNextTargetClass(true);
 		if ((onFailAction != null) &&
		     (nextTarget != onFailAction.getTargetClass()))
		{
			setupOnFailAction();
		}
 	}

	/**
	 * This will save the script to a StringBuffer to be saved as an HTML
	 * document.  This will recursively call the the pass an fail actions
	 * to enumerate everything that is to be saved.
	 * @param contents Each script as HTML will be appended to this buffer.
	 */	
	public void saveAsHTML(StringBuffer contents)
	{
		// First I'll append myself.
		contents.append("<li><b>" + action.getName() + "</b> on " + 
						ScriptUtil.getScriptableName(this.getTargetClass()));
		
		// Now I need to write out the parameter values.
		contents.append("<ul>");
		int paramSize = parameterValues.size();
		for (int i = 0; i < paramSize; i++)
		{
			ScriptActionParameter curParam = (ScriptActionParameter)
											 parameterValues.get(i);
			contents.append("<li>" + curParam.getName() + " = " 
							+ curParam.getValue() + "</li>");
		}
		contents.append("</ul>");		
		
		if (action.canFail())
		{
			contents.append("</ br>If the action fails, ");
			if (failureHandlerType == ON_FAILURE_FAIL_AND_CONTINUE)
			{
				contents.append("the script will be failed and execution will continue.");
			}
			else if (failureHandlerType == ON_FAILURE_FAIL_AND_STOP)
			{
				contents.append("the script will be failed and execution will stop.");
			}
			else if (failureHandlerType == ON_FAILURE_STOP)
			{
				contents.append("execution will stop.");
			}
			else if (failureHandlerType == ON_FAILURE_CONTINUE)
			{
				contents.append("execution will continue.");
			}
			else if (failureHandlerType == ON_FAILURE_RUN_ACTION)
			{
				contents.append("the following action will run.");
				if (onFailAction != null)
				{
					contents.append("<ol>");
					onFailAction.saveAsHTML(contents);
					contents.append("</ol>");
				}
			}
		}
		
		// The fail branch is nested in an <ol> inside this item. The pass successor follows as a
		// sibling <li>, so the caller supplies the enclosing list.
		contents.append("</li>");

		// Now I need to worry about my onPassAction then    	    	
    	if (onPassAction != null)
    	{
    	    onPassAction.saveAsHTML(contents);
    	}
	}
 
	/**
	 * This method will save the current instance to an XML document that
	 * can be written out.
	 * @param contents A stringBuffer to contain the contents.  
	 * @param indentLevel The current indent level.  This should be 0 when
	 *                    invoked.
	 */
	public void saveXML(StringBuffer contents, int indentLevel)
	{
		// The failure handler type is written as its numeric byte value, and loadXML parses it
		// back with Byte.parseByte. Renumbering the ON_FAILURE_ constants would change how saved
		// files load.
		contents.append(StringUtils.repeatString("  ", indentLevel)
					    + "<Action actionClass='" + 
					       action.getClass().getName() + "'"
					       + " failureHandlerType='" + failureHandlerType + "'" 					       
					       + " version='1'>" + StringUtils.lineSeparator);

		contents.append(StringUtils.repeatString("  ", indentLevel+1)
						+ "<TargetClasses>" + StringUtils.lineSeparator);

		int targetSize = targetClasses.size();
		// The stack is written from bottom to top. loadXML pushes the classes in the same order,
		// so the top stays the direct target.
		for (int i = 0; i < targetSize; i++)
		{
			Class curTarget = (Class) targetClasses.get(i);
			contents.append(StringUtils.repeatString("  ", indentLevel+2)
						    + "<Class name='" + curTarget.getName() + "' />" + 
						    StringUtils.lineSeparator);							
		}

		contents.append(StringUtils.repeatString("  ", indentLevel+1)
			+ "</TargetClasses>" + StringUtils.lineSeparator);
		
		action.saveXML(contents, indentLevel + 1);			
		
		// Now I need to write out the parameter values.
		int paramSize = parameterValues.size();
		for (int i = 0; i < paramSize; i++)
		{
			ScriptActionParameter curParam = (ScriptActionParameter)
											 parameterValues.get(i);
			curParam.saveXML(contents, indentLevel + 1);
		}

		// And if there are any more actions, I write them out
		if (onPassAction != null)
		{
			contents.append(StringUtils.repeatString("  ", indentLevel+1)
				+ "<OnPassAction>" + StringUtils.lineSeparator);
			onPassAction.saveXML(contents, indentLevel + 2);
			contents.append(StringUtils.repeatString("  ", indentLevel+1)
				+ "</OnPassAction>" + StringUtils.lineSeparator);	
		}

		if (onFailAction != null)
		{
			contents.append(StringUtils.repeatString("  ", indentLevel+1)
				+ "<OnFailAction>" + StringUtils.lineSeparator);
			onFailAction.saveXML(contents, indentLevel + 2);
			contents.append(StringUtils.repeatString("  ", indentLevel+1)
				+ "</OnFailAction>" + StringUtils.lineSeparator);							
		}
		contents.append(StringUtils.repeatString("  ", indentLevel)
						+ "</Action>" + StringUtils.lineSeparator);
	}
	
	/**
	 * Load in the parameter values and associated action defined in the
	 * actionElement.
	 * @param actionElement This is the Action element associated with this
	 *                      instance.
	 */
	public void loadXML(Element actionElement)
	{
		ArrayList parameterNodes;
		try
		{
			if (!actionElement.getTagName().equals("Action"))
			{
				ErrorUtils.showMessage("Unable to load action from file because " +
						"the file format was not correct.");
				// Nothing on this instance is changed when the tag is wrong.
				return;
			}
			
			// The version is read but not used.
			actionElement.getAttribute("version");	
						
			String className = 
				actionElement.getAttribute("actionClass");
			
			// Now use reflection to set up the class
			action = (ScriptAction)Class.forName(className).newInstance();
			
			// Get the previous item (if there is one)
			String previousTargetClassName = actionElement.getAttribute("previousTarget");
			// The older previousTarget and target attributes are pushed first, previous before
			// target, so the target ends on top. Classes from a TargetClasses element are pushed
			// on top of these.
			targetClasses = new Stack();
			if ((previousTargetClassName != null) && (previousTargetClassName.length() != 0))
			{
				Class previousTarget = 
					Class.forName(previousTargetClassName);
				this.targetClasses.push(previousTarget);
			}
			
			String targetClassName = actionElement.getAttribute("target");
			if ((targetClassName != null) && (targetClassName.length() != 0))
			{
				Class targetClass = Class.forName(targetClassName);
				this.targetClasses.push(targetClass);
			}
			
			// Now look for TargetClasses
			Element previousTargetNode =
					DOMUtil.getFirstElement(actionElement, "TargetClasses");
			if (previousTargetNode != null)
			{
				ArrayList classNodes = DOMUtil.getChildElementsByTag(previousTargetNode, "Class");
				int nodesSize = classNodes.size();
				for (int i = 0; i < nodesSize; i++)
				{
					Element currentItem = (Element) classNodes.get(i);
					
					// Now I can load this node
					Class previousTarget = Class.forName(currentItem.getAttribute("name"));
					this.targetClasses.push(previousTarget);
				}
			}
			
			// Now let's see if they want failures to go to their action handler
			// or to mark the test as fail && continue.
			String attributeValue;		
			attributeValue = actionElement.getAttribute("checkPassFail");

			
			// This may not be there.  If it is, I'll set it to the correct
			// type of failure handler.
			if ((attributeValue != null) && (attributeValue.length() != 0))
			{
	 			boolean checkPassFail = Boolean.valueOf(attributeValue).booleanValue();
	 			if (checkPassFail)
	 			{
	 				failureHandlerType = ScriptActionInstance.ON_FAILURE_RUN_ACTION;
	 			}
			}
			
			// If they have a failure handler type, I'll use it.  Otherwise
			// I'll keep the current one.
			attributeValue = actionElement.getAttribute("failureHandlerType");
			// This is read after checkPassFail, so an explicit numeric type always overrides the
			// value that checkPassFail implied.
			if ((attributeValue != null) && (attributeValue.length() != 0))
			{
				this.failureHandlerType =  Byte.parseByte(attributeValue);
			}
			
			Element actionDetails =
				DOMUtil.getFirstElement(actionElement, "ActionDetails");
			if (actionDetails != null)
				action.loadXML(actionDetails);
			
			// Preload all of the parameters
 			parameterNodes = DOMUtil.getChildElementsByTag(actionElement, "Parameter");
 			parameterValues = new ArrayList();
 			int nodesSize = parameterNodes.size();
 			for (int i = 0; i < nodesSize; i++)
 			{
 				Element currentItem = (Element) parameterNodes.get(i);
 				ScriptActionParameter curParam = new ScriptActionParameter();
 				curParam.loadXML(currentItem);
 				parameterValues.add(curParam);
 			}
 			
 			// Now let's see if I need to load any parameters that were initialized
 			// (from action details)
 			if (action.getParameters().size() == 0 && parameterValues.size() != 0)
 			{
 				// The same parameter objects end up in both the action's list and this instance's
 				// list.
 				action.getParameters().addAll(parameterValues);
 			}
 			 	
 			// Now I need to load my next actions
 			Element onPassActionElement = 
 				DOMUtil.getFirstChildByName(actionElement, "OnPassAction");
 			if (onPassActionElement == null)
 			{
 				onPassAction = null;			
 			}
 			else
 			{
 				onPassAction = new ScriptActionInstance();
 				// The parent is set before the child loads. A warning raised inside the child's
 				// loadXML calls toString, and toString walks up through the parents to build the
 				// step number.
 				onPassAction.setParent(this);
 				onPassAction.loadXML(DOMUtil.getFirstChildByName(onPassActionElement, 
 																 "Action"));
 			} 
 			
 			Element onFailActionElement = 
 				DOMUtil.getFirstChildByName(actionElement, "OnFailAction");

 			if (onFailActionElement == null)
 			{
 				onFailAction = null;
 			}
 			else
 			{
 				onFailAction = new ScriptActionInstance();
 				onFailAction.setParent(this);
 				onFailAction.loadXML(DOMUtil.getFirstChildByName(onFailActionElement, 
 																 "Action"));
 			}
 			
 			// Thoroughly paranoid - Check if targetClasses was set up correctly
 			if (targetClasses.size() == 0)
 			{
 				ErrorUtils.showMessage("Warning targetClasses has not been initialized " +
						"correctly.  The size of the targetClasses is 0 while loading " +
						this.toString());
 			}
		}
		catch(Exception e)
		{
 			// Any exception on the way lands here, so the instance can be left partly loaded. For
 			// example, an unknown class name or a non-numeric failureHandlerType leaves the fields
 			// set before the error and stops at that point.
 			ErrorUtils.showMessage("Unable to load script action from file due to error " + e);
		}
 		
	}
	
	/**
	 * Make a quick copy of myself.
	 * @return A copy of myself.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Thoroughly paranoid - Check if targetClasses was set up correctly
		// before I attempt to clone it.
		if (targetClasses.size() == 0)
		{
			ErrorUtils.showMessage("Warning targetClasses has not been initialized " +
					"correctly.  The size of the targetClasses is 0 in clone of " +
					this.toString());
		}
		// The copy shares its action and its successors with the original. Those successors still
		// name the original as their parent.
		ScriptActionInstance copy = (ScriptActionInstance) super.clone();
		
		// Copy the target stack
		copy.targetClasses = (Stack) this.targetClasses.clone();
		
		// Do a shallow copy
		copy.action = this.action;
		copy.onPassAction = onPassAction;
		copy.onFailAction = onFailAction;
		
		copy.failureHandlerType = this.failureHandlerType;
		
		copy.parameterValues = new ArrayList();
		int valsSize = parameterValues.size();
		for (int i = 0; i < valsSize; i++)
		{
			ScriptActionParameter curParam = (ScriptActionParameter) 
												this.parameterValues.get(i);
			ScriptActionParameter paramCopy = new ScriptActionParameter(curParam.getName(), curParam.getValue());
			paramCopy.setValidValues(curParam.getValidValues());
			copy.parameterValues.add(paramCopy);
		}
		return(copy);
	}
}
