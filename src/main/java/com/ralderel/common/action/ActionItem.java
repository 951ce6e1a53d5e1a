/*
 * Holds one configurable action: its title, operation, target, follow-up operation and status, a
 * JSON parameter object and an optional list of child actions. Each child links back to its
 * parent. setOperation and setTarget map known words, in any case, to one fixed spelling, and
 * params is created on first access.
 */
package com.ralderel.common.action;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActionItem {

  private String title;

  private String preAction;

  private String operation;

  private String target;

  /**
   * Defaults to the empty string, like nextStatus, so an unset value is never null.
   */
  private String nextOper = "";

  private String nextStatus = "";

  private ActionItem parent;

  private JSONObject params;

  private List<ActionItem> subItems;

  private boolean ready;

  public String getTitle() {
    return title;
  }

  /**
   * The child list is created on the first add, and the child's parent is set to this item.
   */
  public void addSubItem(ActionItem item) {
    if (subItems == null) {
      subItems = new ArrayList<ActionItem>();
    }
    item.parent = this;
    subItems.add(item);
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public String getTarget() {
    return target;
  }

  /**
   * "edit" or "EDIT" becomes "Edit", and likewise for "New"; any other value is stored unchanged.
   */
  public void setOperation(String oper) {
    if ("Edit".equalsIgnoreCase(oper)) {
      this.operation = "Edit";
    } else if ("New".equalsIgnoreCase(oper)) {
      this.operation = "New";
    } else {
      this.operation = oper;
    }
  }

  /**
   * Created empty on first use, so callers can put values without a null check.
   */
  public JSONObject getParams() {
    if (params == null) {
      params = new JSONObject();
    }
    return params;
  }

  public void setTarget(String target) {
    if ("Sheet".equalsIgnoreCase(target)) {
      this.target = "Sheet";
    } else if ("BodyData".equalsIgnoreCase(target)) {
      this.target = "BodyData";
    } else {
      this.target = target;
    }
  }

  public void setNextOper(String nextOper) {
    this.nextOper = nextOper;
  }

  public void setNextStatus(String nextStatus) {
    this.nextStatus = nextStatus;
  }

  public void setPreAction(String preAction) {
    this.preAction = preAction;
  }

  /**
   * Produces text of the form title:X,operation:Y,target:Z,params:{...}.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("title").append(":").append(title).append(",").append("operation").append(":")
        .append(operation).append(",").append("target").append(":").append(target).append(",")
        .append("params").append(":").append(params.toString());
    return builder.toString();
  }

}
