package syteto.basic;

import java.util.Vector;

/**
 * The open FOR loops, innermost at index 0.
 */
public class ForLoopStack {
  private Vector<ForLoopStackElement> stack = new Vector<ForLoopStackElement>();


  public ForLoopStack() {
  }


  /**
   * A copy holding the same loops; later pushes and pops on either stack leave the other as it is.
   */
  public ForLoopStack(ForLoopStack other) {
    stack.addAll(other.stack);
  }


  public void push(String varName) {
    stack.add(0, new ForLoopStackElement(varName));
  }


  /**
   * Removes and returns the innermost loop, or null when no loop is open.
   */
  public ForLoopStackElement pop() {
    if (stack.size() == 0) {
      return null;
    }
    return stack.remove(0);
  }


  public int getStackSize() {
    return stack.size();
  }


  public ForLoopStackElement getElementAt(int index) {
    return stack.elementAt(index);
  }


  /**
   * Returns how deep the loop controlled by varName lies (0 = innermost), or -1 when no open loop
   * uses the variable.
   */
  public int getStackIndexOfVar(String varName) {
    for (int i=0; i<stack.size(); i++) {
      if (stack.elementAt(i).getVarName().compareTo(varName) == 0) {
        return i;
      }
    }
    return -1;
  }
}
