/*
 * Turns JSON action configurations into ActionItem trees for a record and evaluates the
 * expressions they contain. Values come from resolveValue, which serves record fields prefixed
 * with &, server-time tokens and names handed to an optional ValueResolver. evalString and
 * evalCalc trim an expression, may run it through the script engine, then either run it as a
 * SELECT on the host database with @-tokens bound as arguments, or substitute the tokens inline.
 * Visibility checks and Calc parameters go through evalCalc, which passes the substituted text to
 * the host's evalLua.
 */
package com.ralderel.common.action;

import android.app.Activity;
import android.database.Cursor;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionParser {

  protected FormulaEvaluator scriptEngine;
  protected Pattern paramPattern;
  protected WeakReference<Activity> activityRef;
  protected BaseGlobal ui;
  protected ValueResolver resolver;
  protected ArrayList<Object> pendingArgs;
  public List<ActionItem> items;
  private boolean scriptEnabled;

  /**
   * The script engine looks names up through resolveValue with its current context as the record,
   * and FUNC_DEFAULTCAL evaluates its first argument through evalCalc.
   */
  public ActionParser(BaseGlobal host, boolean enableScript) {
    this.scriptEnabled = false;
    this.paramPattern = Pattern.compile("(?:[\\W]+|^)(@[^;, ()+\\-*/|!<>=\"'\r]+)");
    this.pendingArgs = new ArrayList<Object>();
    this.scriptEnabled = enableScript;
    this.ui = host;
    this.items = new ArrayList<ActionItem>();
    this.scriptEngine = new FormulaEvaluator(host, new FormulaEvaluator.ValueResolver() {
      @Override
      public Object resolve(Object record, String name) {
        return resolveValue((JSONObject) record, name);
      }
    });
    this.scriptEngine.registerFunction("FUNC_DEFAULTCAL", new ScriptFunction("FUNC_DEFAULTCAL") {
      @Override
      public Object invoke(Object[] args) throws Exception {
        return evalCalc((JSONObject) scriptEngine.getContext(), "" + args[0]);
      }
    });
  }

  protected String replacePlaceholders(String template, List<String> args, boolean inline, JSONObject record) {
    int i = 0;
    Matcher mMatched = paramPattern.matcher(template);
    StringBuffer sb = new StringBuffer();
    while (mMatched.find()) {
      if (inline) {
        sb.append(template.substring(i, mMatched.start(1))).append(resolveValue(record, mMatched.group(1)));

      } else {
        sb.append(template.substring(i, mMatched.start(1))).append("?");
        args.add(resolveValue(record, mMatched.group(1)));
      }
      i = mMatched.end(1);
    }
    sb.append(template.substring(i));
    return sb.toString();
  }

  protected String resolveValue(JSONObject record, String name) {
    if (StringUtils.isNullOrEmpty(name))
      return "";
    if (name.startsWith("&"))
      return record == null ? "" : record.optString(name.substring(1));
    if ("@Now".equals(name))
      return "" + DisplayUtils.serverTimeMillis();
    if ("@Date".equals(name))
      return "" + ConvertUtils.getDateDay(DisplayUtils.serverTimeMillis());
    if ("@Today".equals(name))
      return "" + ConvertUtils.getDateDay(DisplayUtils.serverTimeMillis());
    return (resolver != null) ? resolver.resolve(name) : name;
  }

  /**
   * Type is matched in any case. Value returns the text as it is, Calc evaluates it, and Record,
   * Var and any other type resolve it as a name.
   */
  public String resolveTyped(JSONObject record, String type, String value) throws Exception {
    String str;
    if ("Record".equalsIgnoreCase(type)) {
      str = "" + value;
      str = resolveValue(record, str);
      return str;
    }
    if ("Value".equalsIgnoreCase(type))
      return value;
    if ("Var".equalsIgnoreCase(type)) {
      str = "" + value;
      return resolveValue(record, str);
    }
    if ("Calc".equalsIgnoreCase(type))
      return evalCalc(record, value);
    str = value;
    str = resolveValue(record, str);

    return str;
  }

  /**
   * After this call, items and scriptEngine are null, so parsing and script evaluation can no
   * longer be used.
   */
  public void release() {
    if (this.scriptEngine != null) {
      this.scriptEngine.release();
      this.scriptEngine = null;
    }
    this.activityRef = null;
    this.resolver = null;
    this.items = null;
  }

  public void setResolver(ValueResolver valueResolver) {
    this.resolver = valueResolver;
  }

  /**
   * Params entries become params keyed by Name, with each value resolved by its Type. Each visible
   * SubAction is linked to its parent before it is filled recursively. ready is set only after the
   * children are complete.
   */
  public void fillItem(ActionItem item, JSONObject record, JSONObject config) throws Exception {
    item.setTitle(config.optString("Title"));
    item.setPreAction(config.optString("PreAction"));
    item.setNextStatus(config.optString("NextStatus"));
    item.setOperation(config.optString("Operation"));
    item.setTarget(config.optString("Target"));
    item.setNextOper(config.optString("NextOper"));
    JSONArray jsonArray = config.optJSONArray("Params");
    if (jsonArray != null && jsonArray.length() > 0) {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject param = jsonArray.optJSONObject(i);
        String name = param.optString("Name");
        Object value = resolveTyped(record, param.optString("Type"), param.optString("Value"));
        item.getParams().put(name, value);
      }
    }
    if (config.has("SubAction")) {
      jsonArray = config.optJSONArray("SubAction");
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject subConfig = jsonArray.optJSONObject(i);
        if (isVisible(record, subConfig.optString("Visibled"))) {
          ActionItem actionItem = new ActionItem();
          item.addSubItem(actionItem);
          fillItem(actionItem, record, subConfig);
        }
      }
    }
    item.setReady(true);
  }

  /**
   * Rebuilds items from scratch with the visible top-level configs. It returns true whenever it
   * finishes; failures come out as exceptions.
   */
  public boolean parseItems(JSONObject record, JSONArray configs) throws Exception {
    this.items.clear();
    for (int i = 0; i < configs.length(); i++) {
      JSONObject config = configs.optJSONObject(i);
      if (isVisible(record, config.optString("Visibled"))) {
        ActionItem actionItem = new ActionItem();
        this.items.add(actionItem);
        fillItem(actionItem, record, config);
      }
    }
    return true;
  }

  public String evalString(JSONObject record, String expression) throws Exception {
    if (StringUtils.isNullOrEmpty(expression))
      return "";
    String str = expression.trim();
    str = StringUtils.ltrim(str, '\n');
    str = StringUtils.ltrim(str, '\t');
    str = str.trim();
    if (this.scriptEnabled && scriptEngine.hasFuncCall(str))
      str = this.scriptEngine.evaluate(record, str);
    if (str.toLowerCase(Locale.getDefault()).startsWith("select ")) {
      ArrayList<String> argList = new ArrayList<String>();
      String vSql = this.replacePlaceholders(str, argList, false, record);
      String[] args = new String[argList.size()];
      argList.toArray(args);

      Cursor cursor = ui.getDatabase().queryRaw(vSql, args);
      String result = null;
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        result = cursor.getString(0);
      }
      cursor.close();
      return result;
    }

    str = this.replacePlaceholders(" " + str + " ", null, true, record);
    if (str.length() > 2)
      str = str.substring(1, str.length() - 1);


    return str;
  }

  /**
   * Works like evalString, but text that is blank after trimming returns "", and a non-SELECT
   * result is returned as the host's evalLua result for the substituted text.
   */
  public String evalCalc(JSONObject record, String expression) throws Exception {
    if (StringUtils.isNullOrEmpty(expression))
      return "";
    String str = expression.trim();
    str = StringUtils.ltrim(str, '\n');
    str = StringUtils.ltrim(str, '\t');
    str = str.trim();
    if (StringUtils.isNullOrEmpty(str))
      return "";
    if (this.scriptEnabled && scriptEngine.hasFuncCall(str))
      str = this.scriptEngine.evaluate(record, str);
    if (str.toLowerCase(Locale.getDefault()).startsWith("select ")) {
      ArrayList<String> argList = new ArrayList<String>();
      String vSql = this.replacePlaceholders(str, argList, false, record);
      String[] args = new String[argList.size()];
      argList.toArray(args);

      Cursor cursor = ui.getDatabase().queryRaw(vSql, args);
      String result = null;
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        result = cursor.getString(0);
      }
      cursor.close();
      return result;
    }

    str = this.replacePlaceholders(" " + str + " ", null, true, record);
    if (str.length() > 2)
      str = str.substring(1, str.length() - 1);
    return this.ui.evalLua(str);
  }

  /**
   * An empty expression means visible. Otherwise the item is visible only when the result is
   * "true" in any case or exactly "1", so "0", "yes" or a null query result hide it.
   */
  public boolean isVisible(JSONObject record, String expression) throws Exception {
    if (StringUtils.isNullOrEmpty(expression))
      return true;
    expression = evalCalc(record, expression);
    return ("true".equalsIgnoreCase(expression) || "1".equals(expression));
  }

  /**
   * Supplies values for names that resolveValue does not handle itself.
   */
  public static interface ValueResolver {
    String resolve(String name);
  }
}
