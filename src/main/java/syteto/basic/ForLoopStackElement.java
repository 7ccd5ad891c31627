package syteto.basic;

/**
 * An open FOR loop, known by its control variable.
 */
public class ForLoopStackElement {
  private String varName = null;


  public ForLoopStackElement(String varName) {
    this.varName = varName;
  }


  public String getVarName() {
    return varName;
  }
}
