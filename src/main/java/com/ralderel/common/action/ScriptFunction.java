/*
 * Base for named functions registered with the formula evaluator; the argument count defaults to
 * one, and subclasses implement invoke.
 */
package com.ralderel.common.action;

public abstract class ScriptFunction {
  final int argCount;
  final String name;

  protected ScriptFunction(String name) {
    this(name, 1);
  }

  protected ScriptFunction(String name, int argCount) {
    this.argCount = argCount;
    this.name = name;
  }

  public int getArgCount() {
    return argCount;
  }

  public abstract Object invoke(Object[] args) throws Exception;
}
