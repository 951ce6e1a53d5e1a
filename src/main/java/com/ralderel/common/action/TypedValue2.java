/*
 * Pairs a value with a flag saying whether it is calculated.
 */
package com.ralderel.common.action;

public class TypedValue2 {
  public Object value;
  public boolean isCalc;

  public TypedValue2(Object obj, boolean calc) {
    this.value = obj;
    this.isCalc = calc;
  }
}
