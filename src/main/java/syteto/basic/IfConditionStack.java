package syteto.basic;

import java.util.Vector;

/**
 * The open IF blocks, innermost at index 0, each with the line of its IF and the result of its
 * condition, which ELSE reads to decide whether its branch runs.
 */
public class IfConditionStack {

  /**
   * One open IF block.
   */
  public static class Element {
    private int lp;
    private boolean conditionResult;

    public Element(int lp, boolean conditionResult) {
      this.lp = lp;
      this.conditionResult = conditionResult;
    }

    public boolean getConditionResult() {
      return conditionResult;
    }
  }


  private Vector<Element> stack = new Vector<Element>();


  public IfConditionStack() {
  }


  /**
   * A copy holding the same blocks; later pushes and pops on either stack leave the other as it is.
   */
  public IfConditionStack(IfConditionStack other) {
    stack.addAll(other.stack);
  }


  public void push(int lp, boolean conditionResult) {
    stack.add(0, new Element(lp, conditionResult));
  }


  /**
   * Removes and returns the innermost block, or null when no IF is open.
   */
  public Element pop() {
    if (stack.size() == 0) {
      return null;
    }
    return stack.remove(0);
  }


  public int getStackSize() {
    return stack.size();
  }


  public Element getElementAt(int index) {
    return stack.elementAt(index);
  }
}
