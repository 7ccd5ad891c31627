package syteto.basic;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The variables of a program, in scopes: the main program scope at the bottom, and one scope on top
 * of it for each FUNCTION call that is running. Only the innermost call and the main program are
 * visible; a name defined in the innermost scope hides the same name of the main program. Writing
 * goes to the innermost scope, or with GLOBAL (local = false) to the main program.
 */
public class BasicVarMap {

  /**
   * One scope: plain variables by name, array elements by name and index.
   */
  private static class Scope {
    String name;
    Hashtable<String, BasicVar> vars = new Hashtable<String, BasicVar>();
    Hashtable<String, Hashtable<Long, BasicVar>> arrays = new Hashtable<String, Hashtable<Long, BasicVar>>();

    Scope(String name) {
      this.name = name;
    }

    boolean contains(String varName) {
      return vars.containsKey(varName) || arrays.containsKey(varName);
    }
  }


  // index 0 is the main program, the last element the innermost function call
  private Vector<Scope> scopes = new Vector<Scope>();


  public BasicVarMap(String name) {
    scopes.add(new Scope(name));
  }


  /**
   * A new innermost scope for a FUNCTION call, e.g. "function square".
   */
  public void openScope(String name) {
    scopes.add(new Scope(name));
  }


  /**
   * Drops the innermost scope with all its variables; the main program scope stays.
   */
  public void closeScope() {
    if (scopes.size() > 1) {
      scopes.removeElementAt(scopes.size() - 1);
    }
  }


  public String getScopeName() {
    return scopes.lastElement().name;
  }


  // the innermost scope that defines varName, else the main program scope
  private Scope findScope(String varName) {
    Scope scope = scopes.lastElement();
    if (scope.contains(varName)) {
      return scope;
    }
    return scopes.firstElement();
  }


  /**
   * Returns the plain variable (index null) or the array element, or null if it is not defined.
   */
  public BasicVar get(String varName, Long index) {
    Scope scope = findScope(varName);
    if (index == null) {
      return scope.vars.get(varName);
    }
    Hashtable<Long, BasicVar> array = scope.arrays.get(varName);
    if (array == null) {
      return null;
    }
    return array.get(index);
  }


  public boolean isArrayVar(String varName) {
    return findScope(varName).arrays.containsKey(varName);
  }


  /**
   * Sets a plain variable (index null) or an array element, in the innermost scope if local is
   * true, else in the main program scope.
   */
  public void put(String varName, Long index, BasicVar basicVar, boolean local) {
    Scope scope = local ? scopes.lastElement() : scopes.firstElement();
    if (index == null) {
      scope.vars.put(varName, basicVar);
    } else {
      Hashtable<Long, BasicVar> array = scope.arrays.get(varName);
      if (array == null) {
        array = new Hashtable<Long, BasicVar>();
        scope.arrays.put(varName, array);
      }
      array.put(index, basicVar);
    }
  }
}
