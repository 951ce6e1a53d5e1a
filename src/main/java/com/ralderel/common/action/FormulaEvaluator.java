/*
 * Expands formula text in which $Name(...) calls sit inside literal text and @names stand for
 * looked-up values. tokenize splits the text into delimiter tokens and builds a CallNode/TermNode
 * tree for each call. It evaluates that tree as soon as the call's outer parenthesis closes, which
 * leaves a list of literal segments and call results. evaluate joins that list into a string,
 * while parameterize turns it into SQL with ? placeholders and an ordered parameter list. Names go
 * through resolveValue, which handles a few built-in @names and passes the rest to the
 * ValueResolver together with the context object held in a field. Calls dispatch to ScriptFunction
 * objects in the functions map, which the app-aware constructor fills with built-ins.
 */
package com.ralderel.common.action;

import android.text.TextUtils;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaEvaluator {
    /**
     * Every built-in function needs this; when it is null the constructor registers none of them.
     */
    protected BaseGlobal app;
    /**
     * Functions are keyed by exact, case-sensitive name, and a second registration under the same
     * name replaces the first.
     */
    private HashMap<String, ScriptFunction> functions = new HashMap();
    /**
     * Call results are computed inside tokenize, so this must be set before tokenizing; evaluate,
     * parse and parameterize set it on entry and clear or restore it afterwards.
     */
    private Object context;
    private FormulaEvaluator.ValueResolver resolver;
    /**
     * This is the fallback for call names absent from functions; if it is null such a call throws.
     */
    private FormulaEvaluator.FunctionResolver functionResolver;
    /**
     * Detects a $name followed by optional spaces and an opening parenthesis, at the start of the
     * text or after a non-word character; parameterize uses it to choose between plain variable
     * substitution and full parsing.
     */
    private Pattern funcPattern = Pattern.compile("([\\W]+|^)(\\$[^;, ()+!<>=\"'\r]+[ ]*\\()");
    protected Pattern varPattern = Pattern.compile("([\\W]+|^)(@[^;, ()+\\-*/|!<>=\"'\r]+)");

    /**
     * Chains to the resolver-only constructor first, then registers the built-ins. Most of them
     * answer with the strings "1" and "0" and turn each argument into text with "" + arg, so a
     * null argument becomes the text "null".
     */
    public FormulaEvaluator(BaseGlobal app, FormulaEvaluator.ValueResolver resolver) {
        this(resolver);
        this.app = app;
        if (this.app != null) {
            // This is the target of empty-named and Calc calls; CallNode hands it unresolved
            // argument text, and only the first argument reaches app.evalLua.
            this.registerFunction("FUNC_DEFAULTCAL", new ScriptFunction("FUNC_DEFAULTCAL") {
                @Override
                public Object invoke(Object[] args) {
                    return FormulaEvaluator.this.app.evalLua("" + args[0]);
                }
            });
            this.registerFunction("HaveRight", new ScriptFunction("HaveRight") {
                @Override
                public Object invoke(Object[] args) {
                    return FormulaEvaluator.this.app.getDatabase().hasTenantPermission("" + args[0]) ? "1" : "0";
                }
            });
            this.registerFunction("HaveRole", new ScriptFunction("HaveRole") {
                @Override
                public Object invoke(Object[] args) {
                    return FormulaEvaluator.this.app.getDatabase().hasTenantRole("" + args[0]) ? "1" : "0";
                }
            });
            // It is declared with three required arguments, so CallNode rejects a GetConfig call
            // with fewer.
            this.registerFunction("GetConfig", new ScriptFunction("GetConfig", 3) {
                @Override
                public Object invoke(Object[] args) {
                    return FormulaEvaluator.this.app.getDatabase().getTenantValue("" + args[0], "" + args[1], "" + args[2]);
                }
            });
            this.registerFunction("IsSameUser", new ScriptFunction("IsSameUser") {
                @Override
                public Object invoke(Object[] args) {
                    String userId = "" + args[0];
                    // An empty id counts as the same user, so IsSameUser('') is "1" and
                    // IsNotSameUser('') is "0".
                    return TextUtils.isEmpty(userId) ? "1" : (FormulaEvaluator.this.app.getUserSession().getUserId().equals(userId) ? "1" : "0");
                }
            });
            this.registerFunction("IsNotSameUser", new ScriptFunction("IsNotSameUser") {
                @Override
                public Object invoke(Object[] args) {
                    String userId = "" + args[0];
                    return TextUtils.isEmpty(userId) ? "0" : (FormulaEvaluator.this.app.getUserSession().getUserId().equals(userId) ? "0" : "1");
                }
            });
            this.registerFunction("IsEmpty", new ScriptFunction("IsEmpty", 1) {
                @Override
                public Object invoke(Object[] args) {
                    return StringUtils.isNullOrEmpty("" + args[0]) ? "1" : "0";
                }
            });
            this.registerFunction("IsNull", new ScriptFunction("IsNull", 2) {
                @Override
                public Object invoke(Object[] args) {
                    // Returns the second argument object when the first is empty, otherwise the
                    // first argument object itself rather than its text.
                    return StringUtils.isNullOrEmpty("" + args[0]) ? args[1] : args[0];
                }
            });
            this.registerFunction("IsNotEmpty", new ScriptFunction("IsNotEmpty", 1) {
                @Override
                public Object invoke(Object[] args) {
                    return StringUtils.isNullOrEmpty("" + args[0]) ? "0" : "1";
                }
            });
            this.registerFunction("IsEquals", new ScriptFunction("IsEquals", 2) {
                @Override
                public Object invoke(Object[] args) {
                    return ("" + args[0]).equals("" + args[1]) ? "1" : "0";
                }
            });
            // IsNot and IsFalse behave identically: only empty text or exactly "0" counts as
            // false, so IsTrue('0') is "0" while IsTrue('false') and IsTrue of a null argument
            // (text "null") are "1".
            this.registerFunction("IsNot", new ScriptFunction("IsNot", 1) {
                @Override
                public Object invoke(Object[] args) {
                    String v = "" + args[0];
                    return !TextUtils.isEmpty(v) && !"0".equals(v) ? "0" : "1";
                }
            });
            this.registerFunction("IsFalse", new ScriptFunction("IsFalse", 1) {
                @Override
                public Object invoke(Object[] args) {
                    String v = "" + args[0];
                    return !TextUtils.isEmpty(v) && !"0".equals(v) ? "0" : "1";
                }
            });
            this.registerFunction("IsTrue", new ScriptFunction("IsTrue", 1) {
                @Override
                public Object invoke(Object[] args) {
                    String v = "" + args[0];
                    return !TextUtils.isEmpty(v) && !"0".equals(v) ? "1" : "0";
                }
            });
            this.registerFunction("GetUserName", new ScriptFunction("GetUserName", 1) {
                @Override
                public Object invoke(Object[] args) {
                    return FormulaEvaluator.this.app.getDatabase().getUserName("" + args[0]);
                }
            });
            this.registerFunction("GetUserLevel", new ScriptFunction("GetUserLevel", 1) {
                @Override
                public Object invoke(Object[] args) {
                    return FormulaEvaluator.this.app.getDatabase().getMaxLevel("" + args[0]);
                }
            });
            this.registerFunction("UnEscap", new ScriptFunction("UnEscap", 1) {
                @Override
                public Object invoke(Object[] args) {
                    // Turns the two-character sequences backslash-n, -r, -f and -t into control
                    // characters, so the text a\nb becomes a, newline, b.
                    return ("" + args[0]).replace("\\n", "\n").replace("\\r", "\r").replace("\\f", "\f").replace("\\t", "\t");
                }
            });
            this.registerFunction("Date2Str", new ScriptFunction("Date2Str", 2) {
                @Override
                public Object invoke(Object[] args) {
                    String output = "";

                    try {
                        // The first argument is epoch milliseconds as text; a non-numeric value
                        // such as abc throws NumberFormatException, which is printed and leaves
                        // the result empty.
                        output = ConvertUtils.getDate2Str(new Date(Long.parseLong("" + args[0])), "" + args[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return output;
                }
            });
        }

    }

    /**
     * Registers no built-ins, so every call name must be added through registerFunction or reach
     * functionResolver.
     */
    public FormulaEvaluator(FormulaEvaluator.ValueResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Nulls the functions map, so afterwards registerFunction or evaluating any call throws
     * NullPointerException; the instance cannot be reused.
     */
    public void release() {
        this.functionResolver = null;
        this.resolver = null;
        this.context = null;
        this.functions.clear();
        this.functions = null;
    }

    public void registerFunction(String name, ScriptFunction func) {
        this.functions.put(name, func);
    }

    private List<TypedValue2> tokenize(String script) throws Exception {
        List<TypedValue2> values = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(script, "$, '()\"", true);
        // This is the innermost open call; it is null while outside any call, and quotes are not
        // tracked then.
        Node2 current = null;
        // Holds the quote character that opened the current literal, or is empty when none is
        // open.
        String inString = "";
        List<String> elements = new ArrayList();
        StringBuilder current_val = new StringBuilder();
        StringBuilder whole_val = new StringBuilder();

        String str;
        boolean isInString = false;
        while (tokenizer.hasMoreTokens()) {
            elements.add(tokenizer.nextToken());
        }

        for (int i = 0; i < elements.size(); ++i) {
            str = elements.get(i);
            if (("'".equals(str) || "\"".equals(str)) && current != null && !isInString) {
                inString = str;
            }

            // a doubled quote inside a string literal is kept as one quote
            if (inString.equals(str) && current != null) {
                // For 'it''s' the second quote of the pair is skipped with ++i and the first is
                // appended, giving the literal it's; at least one token must follow the pair,
                // otherwise the first quote closes the literal.
                if (isInString && i < elements.size() - 2 && inString.equals(elements.get(i + 1))) {
                    ++i;
                } else {
                    isInString = !isInString;
                    if (!isInString) {
                        inString = "";
                    }
                }
            }

            // The quote characters themselves are appended too, and TermNode strips the outer pair
            // later.
            if (isInString) {
                current_val.append(str);
            } else {
                if ("$".equals(str)) {
                    // A $ starts a call only when the token after its name, past any space tokens,
                    // is an opening parenthesis, so '$IsTrue  (' works; otherwise the $ is kept as
                    // text.
                    int j = i + 2;

                    for (j = i + 2; j < elements.size() && " ".equals(elements.get(j)); ++j) {
                        ;
                    }

                    if (j < elements.size() && "(".equals(elements.get(j))) {
                        current_val.delete(0, current_val.length());
                        // The new call attaches itself as an argument of any enclosing call, and
                        // the loop resumes after the parenthesis.
                        current = new FormulaEvaluator.CallNode(current, elements.get(i + 1));
                        i = j;
                        continue;
                    }
                }

                if (current != null) {
                    if ("(".equals(str)) {
                        // A bare parenthesis inside a call opens an unnamed call evaluated as
                        // FUNC_DEFAULTCAL, so in $IsTrue((1+2)) the inner call receives the text
                        // 1+2.
                        current = new FormulaEvaluator.CallNode(current, "");
                        current_val.delete(0, current_val.length());
                    } else if (")".equals(str)) {
                        // Empty arguments are dropped, so f() has no arguments and f(a,,b) has
                        // two.
                        if (current_val.length() > 0) {
                            new FormulaEvaluator.TermNode(current, current_val.toString());
                            current_val.delete(0, current_val.length());
                        }

                        // Outside text seen before this call is flushed first, which keeps the
                        // segments in source order.
                        if (whole_val.length() > 0) {
                            values.add(new TypedValue2(whole_val.toString(), false));
                            whole_val.delete(0, whole_val.length());
                        }

                        if (current != null && current.getParent() == null) {
                            // The whole call tree is evaluated here, and its result is marked as a
                            // calculated value.
                            values.add(new TypedValue2(current.evaluate(false), true));
                            current = null;
                        } else {
                            current = current.getParent();
                        }
                    } else if (",".equals(str)) {
                        if (current_val.length() > 0) {
                            new FormulaEvaluator.TermNode(current, current_val.toString());
                            current_val.delete(0, current_val.length());
                        }
                    } else {
                        current_val.append(str);
                    }
                } else {
                    whole_val.append(str);
                }
            }
        }

        // An unclosed call or unclosed string literal leaves current set, which makes the whole
        // expression fail.
        if (current != null) {
            throw new Exception("表达式解析失败！");
        } else {
            if (whole_val.length() > 0) {
                values.add(new TypedValue2(whole_val.toString(), false));
            }

            return values;
        }
    }

    public String evaluate(Object ctx, String script) throws Exception {
        this.context = ctx;

        try {
            StringBuilder sb = new StringBuilder();

            for (TypedValue2 v : this.tokenize(script)) {
                sb.append(v.value);
            }

            return sb.toString();
        } finally {
            this.context = null;
        }
    }

    public String parameterize(String sql, List<Object> params, boolean hasRes, Object context) throws Exception {
        String result = sql;
        if (!StringUtils.isNullOrEmpty(sql)) {
            StringBuffer buf = new StringBuffer();
            Matcher m;
            // The contains test is a cheap check before running funcPattern.
            if (!sql.contains("$") || !this.hasFuncCall(sql)) {
                m = this.varPattern.matcher(sql);

                int i;
                // The caller's context replaces the field during substitution, and the previous
                // one is restored after the loop.
                Object saved = this.context;
                this.context = context;
                // i marks the end of the previous @name, so the text between matches, including
                // the non-word character caught by group 1, is copied unchanged.
                for (i = 0; m.find(); i = m.end(2)) {
                    if (hasRes) {
                        buf.append(sql.substring(i, m.start(2))).append(this.resolveValue(m.group(2)));
                    } else {
                        buf.append(sql.substring(i, m.start(2))).append("?");
                        params.add(this.resolveValue(m.group(2)));
                    }
                }
                this.context = saved;

                result = buf.append(sql.substring(i)).toString();
            } else {
                List<Object> param_list = new ArrayList();
                // parse evaluates the calls immediately and clears this.context when done.
                List<TypedValue2> value_list = this.parse(context, sql);

                for (TypedValue2 v : value_list) {
                    if (v.isCalc) {
                        buf.append("?");
                        params.add(v.value);
                    } else {
                        param_list.clear();
                        buf.append(this.parameterize("" + v.value, param_list, false, context));
                        params.addAll(param_list);
                    }
                }

                result = buf.toString();
            }

        }
        return result;
    }

    public boolean hasFuncCall(String sql) {
        Matcher m = this.funcPattern.matcher(sql);
        return m.find();
    }

    public Object getContext() {
        return this.context;
    }

    /**
     * Returns the segment list that parameterize relies on; the context is cleared afterwards even
     * on failure.
     */
    public List<TypedValue2> parse(Object context, String sql) throws Exception {
        this.context = context;

        try {
            return this.tokenize(sql);
        } finally {
            this.context = null;
        }
    }

    public Matcher varMatcher(String sql) {
        return this.varPattern.matcher(sql);
    }

    protected Object resolveValue(String name) {
        Object object = name;
        String value;
        if (StringUtils.isNullOrEmpty(name)) {
            object = "";
        } else if (name.startsWith("$")) {
            List<Object> param_list = new ArrayList();

            try {
                value = this.parameterize(name, param_list, false, this.context);
                object = param_list.size() > 0 ? param_list.get(0).toString() : value;
            } catch (Exception e) {
                // on failure the name itself is returned
            }
        } else {
            if ("@Now".equals(name)) {
                object = "" + DisplayUtils.serverTimeMillis();
            } else if ("@Date".equals(name)) {
                value = "" + ConvertUtils.getDateDay(DisplayUtils.serverTimeMillis());
                object = value;
            } else if ("@Today".equals(name)) {
                value = "" + ConvertUtils.getDateDay(DisplayUtils.serverTimeMillis());
                object = value;
            } else if (this.resolver != null) {
                object = this.resolver.resolve(this.context, name);
            }
        }

        return object;
    }

    /**
     * The name arrives as written, for example with its leading @, or as the text of an unquoted
     * literal.
     */
    public interface ValueResolver {
        Object resolve(Object context, String name);
    }

    /**
     * Receives a call name missing from functions, together with its arguments already resolved.
     */
    public interface FunctionResolver {
        Object call(String name, Object[] args);
    }

    /**
     * A call in the tree: value holds the trimmed function name, and args holds the child nodes,
     * which attach themselves through addArg.
     */
    private class CallNode extends FormulaEvaluator.TermNode {
        private List<Node2> args = new ArrayList();

        public CallNode(Node2 parent, String name) {
            super(parent, name);
        }

        @Override
        public void addArg(Node2 arg) {
            this.args.add(arg);
        }

        /**
         * Rebuilds only the argument list, for example (a,b), for error messages; the caller
         * prepends the name.
         */
        @Override
        public String getText() {
            StringBuilder sb = new StringBuilder("(");

            for (int i = 0; i < this.args.size(); ++i) {
                sb.append(i == 0 ? "" : ",").append(this.args.get(i).getText());
            }

            return sb.append(")").toString();
        }

        @Override
        public Object evaluate(boolean isCalc) throws Exception {
            Object result;

            String funcname;
            if (TextUtils.isEmpty(this.value)) {
                funcname = "FUNC_DEFAULTCAL";
            } else {
                funcname = this.value;
            }

            // Calc in any letter case is an alias of the default calculation.
            if ("Calc".equalsIgnoreCase(funcname)) {
                funcname = "FUNC_DEFAULTCAL";
            }

            //只对计算字段采用延迟计算
            ScriptFunction func = FormulaEvaluator.this.functions.get(funcname);
            if (func == null) {
                if (FormulaEvaluator.this.functionResolver == null) {
                    throw new Exception("函数[" + funcname + this.getText() + "]定义不正确。");
                }

                Object[] arg_values = new Object[this.args.size()];

                for (int i = 0; i < this.args.size(); ++i) {
                    arg_values[i] = this.args.get(i).evaluate(false);
                }

                result = FormulaEvaluator.this.functionResolver.call(funcname, arg_values);
            } else {
                // Extra arguments beyond getArgCount are passed on; only too few are rejected.
                if (func.getArgCount() > this.args.size()) {
                    throw new Exception("调用函数[" + funcname + "]参数定义不正确。");
                }

                // Arguments of the default calculation are passed as literal text without lookup,
                // while nested calls among them are still evaluated.
                boolean isCal = "FUNC_DEFAULTCAL".equals(funcname);
                Object[] arg_values = new Object[this.args.size()];

                for (int i = 0; i < this.args.size(); ++i) {
                    arg_values[i] = this.args.get(i).evaluate(isCal);
                }

                result = func.invoke(arg_values);
            }

            return result;
        }
    }

    /**
     * A leaf argument: value is the trimmed text with one matching pair of outer quotes removed,
     * and raw is the text as collected; giving it a parent attaches it to that parent.
     */
    private class TermNode implements Node2 {
        private Node2 parent;
        protected String value;
        protected String raw;

        public TermNode(Node2 parent, String value) {
            this.parent = parent;
            this.value = value.trim();
            this.raw = value;
            if (this.value.startsWith("'") && this.value.endsWith("'") || this.value.startsWith("\"") && this.value.endsWith("\"")) {
                this.value = this.value.substring(1, this.value.length() - 1);
            }

            if (parent != null) {
                parent.addArg(this);
            }

        }

        @Override
        public Node2 getParent() {
            return this.parent;
        }

        /**
         * Leaves take no children; CallNode overrides this.
         */
        @Override
        public void addArg(Node2 node) {
        }

        @Override
        public String getText() {
            return this.raw;
        }

        @Override
        public Object evaluate(boolean isCalc) throws Exception {
            // When isCalc is false, even a quoted literal is looked up through resolveValue.
            if (isCalc) {
                return this.value;
            } else {
                return FormulaEvaluator.this.resolveValue(this.value);
            }
        }
    }
}
