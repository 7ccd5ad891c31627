package syteto.basic;

/**
 * The state of the interpreter saved when a loop is entered or a FUNCTION is called, and put back
 * when it is left. The IF and FOR stacks are copied, so blocks opened after the save (e.g. an IF
 * left by BREAK) are gone again once the context is restored.
 */
public class InterpreterExecuteContext {
  private int lp;
  private IfConditionStack ifConditionStack;
  private ForLoopStack forLoopStack;
  private int whileLoopDepth;
  private String lastLoopType;


  public InterpreterExecuteContext(int lp, IfConditionStack ifConditionStack, ForLoopStack forLoopStack, int whileLoopDepth, String lastLoopType) {
    this.lp = lp;
    this.ifConditionStack = new IfConditionStack(ifConditionStack);
    this.forLoopStack = new ForLoopStack(forLoopStack);
    this.whileLoopDepth = whileLoopDepth;
    this.lastLoopType = lastLoopType;
  }


  public int getLp() {
    return lp;
  }


  public IfConditionStack getIfConditionStack() {
    return ifConditionStack;
  }


  public ForLoopStack getForLoopStack() {
    return forLoopStack;
  }


  public int getWhileLoopDepth() {
    return whileLoopDepth;
  }


  public String getLastLoopType() {
    return lastLoopType;
  }
}
