/*
 * Builds the option part and input part of one sheet question from a JSON config, then hands a
 * built dialog to the caller. Each part's items come from inline JSON, a local SQL query or a
 * server-side SQL request. setupOptions (or initOptions) parses both parts first, then loads the
 * option items and, once they are in, the input items, and only then calls showDialog. A server
 * load ends the synchronous chain; its result returns through messageHandler to handleMessage, and
 * onDataLoaded resumes at the next step. The listeners set through the chained setters should be
 * in place before setupOptions, since parsing and loading already use them.
 */
package com.ralderel.common.view.sheetoption;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.model.MessageHandler;
import com.ralderel.common.model.MessageListener;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题选择处理器
 *
 */
public class SheetOptionController implements MessageListener {

    /**
     * 选项数据加载编号
     */
    private static final int LOAD_ITEM = 1;
    /**
     * 输入信息数据加载编号
     */
    private static final int LOAD_ANSWER = 2;
    /**
     * 数据加载失败编号
     */
    private static final int LOAD_ERROR = 3;

    /**
     * Held weakly, so the controller does not keep the activity reachable; handleMessage and
     * showDialog both skip their work when it is gone or finishing.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * 交流处理器
     */
    private MessageHandler messageHandler;
    /**
     * Application object, used for the user session that sends server requests, for the local
     * database and for the log tag.
     */
    private BaseGlobal app;
    /**
     * Input part of the question: its title field holds the LoadType, hint the resolved script,
     * choiceList the query parameters and items the loaded data. Stays null while the config has
     * no InputInfo.
     */
    private SheetOptionConfig inputInfo;
    /**
     * Option part of the question: its value field holds the LoadType, hint the resolved script,
     * subtitle the AnswerType and itemCodes the query parameters. May be preset by setupOptions
     * before parsing.
     */
    private SheetOption        optionInfo;

    /**
     * The click and change listeners are copied onto optionInfo only when showDialog runs.
     */
    private OptionCallbacks.OnOptionClickListener  inputListener;
    private OptionCallbacks.OnOptionChangeListener optionListener;
    /**
     * Turns a load script into query text; without it every script resolves to an empty string and
     * no SQL load takes place, because both SQL loaders return on an empty script.
     */
    private OptionCallbacks.ItemCodeFormatter      dataLoader;
    /**
     * Receives the loading notice (onSelect), error messages (onEdit) and the reset after each
     * server reply (onReset); every call is skipped when it is null.
     */
    private OptionCallbacks.ValueCallback          messageListener;
    /**
     * Receives the created dialog; when null, showDialog stops after preparing optionInfo and no
     * dialog is built.
     */
    private OptionCallbacks.DialogCallback         dialogCallback;

    /**
     * The activity's application must be a BaseGlobal, otherwise the cast throws
     * ClassCastException.
     */
    public SheetOptionController(Activity activity) {
        activityRef      = new WeakReference<>(activity);
        messageHandler   = new MessageHandler(this);
        app              = ((BaseGlobal) activity.getApplication());
    }

    /**
     * Runs the SQL on the server off the calling thread. It returns at once for an empty script,
     * before any loading notice is sent. The code (LOAD_ITEM or LOAD_ANSWER) travels as the
     * message what, so the reply is routed back to the right part.
     */
    protected void loadSqlAsync(final int code, final String value, List<String> params) {

        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        notifyError("加载弹框数据。。。");

        // Request body shape: with params [a, b] this yields
        // {"loadSqlData":{"Sql":S,"Params":[{"Value":A},{"Value":B}]}}, where S, A and B are the
        // str2Json forms of the script and each parameter.
        StringBuilder postParams = new StringBuilder("{");
        postParams.append("\"loadSqlData\":{").append("\"Sql\":")
                  .append(ConvertUtils.str2Json(value)).append("");

        postParams.append(",\"Params\":[");

        int    size  = params.size();
        // char0 is empty before the first entry and a comma after it, so entries are separated
        // with no leading or trailing comma; an empty list yields "Params":[].
        String char0 = "";

        for (int i = 0; i < size; i++) {
            postParams.append(char0).append("{\"Value\":").append(ConvertUtils.str2Json(params.get(i))).append("}");
            char0 = ",";
        }

        postParams.append("]}").append("}");

        new WorkThread(postParams.toString()) {

            @Override
            public void run() {
                try {
                    // Sends the worker's name field under the DownLoad action; the result object
                    // travels in the message obj and is cast back in handleMessage.
                    TransDataResult transResult = app.getUserSession().request("DownLoad", this.name);
                    //发送完成下载消息到Handler
                    messageHandler.sendMessage(messageHandler.obtainMessage(code, this.priority, this.timeout, transResult));
                } catch (Exception ex) {
                    Log.e(app.getAppCode(), "loadSqlData " + ex.getMessage());
                    // Any failure becomes a LOAD_ERROR message whose obj is the exception text,
                    // which may be null.
                    messageHandler.sendMessage(messageHandler.obtainMessage(LOAD_ERROR, this.priority, this.timeout, ex.getMessage()));
                }
            }
        }.start();
    }

    /**
     * 通知提示消息
     *
     * @param extraMessage 提示消息
     */
    private void notifyError(String extraMessage) {
        // Sends the text to messageListener.onSelect; loadSqlAsync uses this for its loading
        // notice.
        if (null != messageListener) {
            messageListener.onSelect(extraMessage);
        }
    }

    /**
     * 设置输入和选答的点击事件接口
     *
     * @param listener 事件接口
     * @return 问题选择处理器
     */
    public SheetOptionController setInputListener(OptionCallbacks.OnOptionClickListener listener) {
        // Each setter returns this so the calls can be chained.
        this.inputListener = listener;
        return this;
    }

    /**
     * 设置选项数据选择加载接口
     *
     * @param listener 选择加载接口
     * @return 问题选择处理器
     */
    public SheetOptionController setOptionListener(OptionCallbacks.OnOptionChangeListener listener) {
        this.optionListener = listener;
        return this;
    }

    /**
     * 设置弹框创建反馈接口
     *
     * @param dialogCallback 弹框创建反馈接口
     * @return 问题选择处理器
     */
    public SheetOptionController setDialogCallback(OptionCallbacks.DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
        return this;
    }

    /**
     * 设置消息提示接口
     *
     * @param listener 消息提示接口
     * @return 问题选择处理器
     */
    public SheetOptionController setMessageListener(OptionCallbacks.ValueCallback listener) {
        this.messageListener = listener;
        return this;
    }

    /**
     * 设置拟加载码表默认数据加载器
     *
     * @param loader 默认数据加载器
     * @return 问题选择处理器
     */
    public SheetOptionController setDataLoader(OptionCallbacks.ItemCodeFormatter loader) {
        this.dataLoader = loader;
        return this;
    }

    /**
     * Picks the formatting mode from the load type, ignoring case: JSON passes isJson true, SQL_L
     * and SQL_S pass false, and any other type or an empty script gives an empty string. The
     * itemCodes list is the same one dispatchLoad later binds as query parameters.
     */
    protected String resolveLoadScript(int code, String loadType, String loadScript, List<String> itemCodes)
            throws Exception {

        String value = "";
        if (StringUtils.isNullOrEmpty(loadScript)) {
            return value;
        }

        if ("JSON".equalsIgnoreCase(loadType)) {
            value = loadScript(code, loadScript, itemCodes, true);

        } else if ("SQL_L".equalsIgnoreCase(loadType)) {
            value = loadScript(code, loadScript, itemCodes, false);

        } else if ("SQL_S".equalsIgnoreCase(loadType)) {
            value = loadScript(code, loadScript, itemCodes, false);
        }
        return value;
    }

    protected String loadScript(int code, String loadScript, List<String> itemCodes, boolean isJson) throws Exception {

        return (null == dataLoader) ? "" : dataLoader.formatItemCode(code, loadScript, itemCodes, isJson);
    }

    /**
     * Runs after the option part is loaded. A SQL_S input load returns here, and the dialog is
     * shown later from onDataLoaded. For SQL_L the query has already run synchronously, and for
     * JSON the items were set while parsing, so the dialog is shown right away.
     */
    protected void processInputInfo() {
        if (null == inputInfo) {
            showDialog();
            return;
        }
        dispatchLoad(LOAD_ANSWER, inputInfo.title, inputInfo.hint, inputInfo.choiceList);
        if ("SQL_S".equalsIgnoreCase(inputInfo.title)) {
            return;
        }
        showDialog();
    }

    /**
     * Replaces any earlier inputInfo with a fresh config; a null InputInfo leaves the field
     * unchanged. Min and Max default to the full int range and Step to 1 when missing.
     */
    protected void parseInputInfo(int code, int index, JSONObject inputInfo) throws Exception {
        if (null == inputInfo) {
            return;
        }
        this.inputInfo = new SheetOptionConfig();
        this.inputInfo.choiceList = new ArrayList<>();
        this.inputInfo.type = inputInfo.optString("InputType");
        this.inputInfo.min  = inputInfo.optInt("Min", Integer.MIN_VALUE);
        this.inputInfo.max  = inputInfo.optInt("Max", Integer.MAX_VALUE);
        this.inputInfo.step = inputInfo.optInt("Step", 1);

        this.inputInfo.title = inputInfo.optString("LoadType", "");

        // For JSON the LoadScript key holds the item array itself, stored through setData; for any
        // other type it holds a script that is resolved to query text. A missing or non-array
        // LoadScript stores null items.
        if (!"JSON".equalsIgnoreCase(this.inputInfo.title)) {

            this.inputInfo.hint = inputInfo.optString("LoadScript", "");
            this.inputInfo.hint = resolveLoadScript(index, this.inputInfo.title, this.inputInfo.hint, this.inputInfo.choiceList);

        } else {
            JSONArray items = inputInfo.optJSONArray("LoadScript");

            setData(code, items);
        }
    }

    /**
     * Runs the query synchronously on the calling thread, binding itemCodes in order as arguments;
     * with an empty sql or a null cursor the items are left unchanged.
     */
    protected void loadLocalSql(int code, String sql, List<String> itemCodes) {

        if (StringUtils.isNullOrEmpty(sql)) {
            return;
        }
        String[] params = new String[itemCodes.size()];
        itemCodes.toArray(params);

        Cursor rs = app.getDatabase().queryAny(sql, params);
        if (rs == null) {
            Log.d(app.getAppCode(), "loadLocalSqlValue result is null");
            return;
        }

        // The cursor is closed only after it has been copied into a JSON array.
        JSONArray items = app.getDatabase().cursorToJsonArray(rs, "");
        rs.close();
        setData(code, items);
    }


    /**
     * 初始化默认选项数据
     *
     * @param index       在收集表中的序号
     * @param optionInfos 默认选项数据
     */
    public void initOptions(int index, String subtitle, JSONObject optionInfos) {

        // An empty value array skips the preset option, so the option part comes only from the
        // config.
        setupOptions(index, subtitle, new String[0], null, optionInfos);
    }

    /**
     * 为多选或者单选列表项设置选项数据
     *
     * @param index       在收集表中的序号
     * @param subtitle    选项说明
     * @param optionValue 选项值
     * @param answerType  选答类型
     */
    public void setupOptions(int index, String subtitle, String[] optionValue, String answerType, JSONObject optionInfos) {

        // Preset values become items of the form {"Name": value}; for example ["A","B"] gives
        // [{"Name":"A"},{"Name":"B"}].
        if (null != optionValue && optionValue.length > 0) {

            JSONArray items = new JSONArray();

            for (String value0 : optionValue) {
                JSONObject option = new JSONObject();
                putJson(option, "Name", value0);
                items.put(option);
            }
            // SingleSel, TextSel, Win_S_N and Win_S_T build a single-choice option; any other
            // type, including null, builds a multi-choice one.
            if ("SingleSel".equals(answerType) || "TextSel".equals(answerType) ||
                    "Win_S_N".equals(answerType) || "Win_S_T".equals(answerType)) {

                this.optionInfo = new SheetOption.SingleChoiceOption();
            } else {
                this.optionInfo = new SheetOption.MultiChoiceOption();
            }
            this.optionInfo.subtitle = answerType;
            this.optionInfo.items = items;
            this.optionInfo.title = subtitle;
        }

        try {
            // Because optionInfo is already set here, parseAnswerInfo keeps the preset items and
            // only fills in the item rule and, if empty, the title.
            parseOptions(index, optionInfos);
        } catch (Exception ex) {
            // Any exception from parsing or loading, such as one from the data loader, is reported
            // as an error message. A fixed configuration-error text is used when the exception has
            // no message.
            String message = ex.getMessage();
            if (StringUtils.isNullOrEmpty(message)) {
                message = "配置信息错误，请联系管理员。。。";
            }

            notifyMessage("错误", message);
        }
    }

    /**
     * Routes items by load code: LOAD_ITEM goes to optionInfo and LOAD_ANSWER to inputInfo. Other
     * codes or a missing target are ignored, and null items are stored as they are.
     */
    protected void setData(int code, JSONArray items) {
        if (LOAD_ITEM == code) {
            if (null != this.optionInfo) {
                this.optionInfo.items = items;
            }
        } else if (LOAD_ANSWER == code) {
            if (null != this.inputInfo) {
                this.inputInfo.items = items;
            }
        }
    }

    /**
     * Both parts are parsed before any load runs, so inputInfo is ready when the option load
     * finishes. A SQL_S option load ends the chain here, and onDataLoaded continues it with
     * processInputInfo. A null config shows the dialog with whatever option was preset.
     */
    protected void parseOptions(int index, JSONObject optionInfos) throws Exception {
        if (null != optionInfos) {
            String event       = optionInfos.optString("Event");
            JSONObject option0 = optionInfos.optJSONObject("OptionInfo");

            JSONObject input0 = optionInfos.optJSONObject("InputInfo");

            parseAnswerInfo(LOAD_ITEM, index, option0);
            parseInputInfo(LOAD_ANSWER, index, input0);

            if (null != this.optionInfo) {
                this.optionInfo.summary = event;
                dispatchLoad(LOAD_ITEM, this.optionInfo.value, this.optionInfo.hint, this.optionInfo.itemCodes);
                if ("SQL_S".equalsIgnoreCase(this.optionInfo.value)) {
                    return;
                }
                processInputInfo();
                return;
            }
            processInputInfo();
            return;
        }
        showDialog();
    }

    @Override
    public void handleMessage(Message hdmsg) {
        final Activity activity = activityRef.get();
        if ((activity == null) || (activity.isFinishing())) {
            return;
        }
        switch (hdmsg.what) {
            case LOAD_ITEM:
            case LOAD_ANSWER:
                TransDataResult rs = (TransDataResult) hdmsg.obj;
                if (rs.getRet() > 0) {
                    onDataLoaded(hdmsg.what, rs.getRows("SqlResult"));
                } else {
                    notifyMessage("错误", rs.getMsg());
                }
                break;
            case LOAD_ERROR:
                notifyMessage("错误", (String) hdmsg.obj);
                break;
        }

        notifyDismiss();
    }

    /**
     * Null or empty items are reported as missing data: code 2 (LOAD_ANSWER) gets the Combox text
     * and any other code gets the base-data text. Otherwise an option result continues with the
     * input load, and an input result shows the dialog.
     */
    protected void onDataLoaded(int code, JSONArray items) {

        int len = null == items ? 0 : items.length();
        if (len > 0) {
            setData(code, items);
            if (code == LOAD_ITEM) {
                // Catches runtime failures from the input load or the dialog build and reports
                // them instead of letting them escape handleMessage.
                try {
                    processInputInfo();
                } catch (Exception ex) {
                    notifyMessage("错误", ex.getMessage());
                }
                return;
            }
            if (code == LOAD_ANSWER) {
                showDialog();
                return;
            }
            return;
        }
        notifyMessage("错误", (2 == code) ? "请管理员配置Combox数据。。。" : "请管理员配置基础数据。。。");
    }

    protected void notifyMessage(String title, String message) {

        if (null != messageListener) {
            this.messageListener.onEdit(title, message);
        }
    }

    /**
     * optionInfo gets the current listeners and has its item codes filled before the dialog is
     * built, even when no dialog callback is set. The dialog is only passed to dialogCallback; the
     * controller never calls show on it. inputInfo may be null here when the config had no
     * InputInfo.
     */
    protected void showDialog() {

        if (null != this.optionInfo) {
            this.optionInfo.clickListener = this.inputListener;
            this.optionInfo.changeListener = this.optionListener;

            this.optionInfo.fillItemCodes();
            this.optionInfo.notifyClick();
        }
        if(null == dialogCallback){
            return;
        }

        final Activity context = activityRef.get();
        if ((context == null) || (context.isFinishing())) {
            return;
        }

        Dialog dialog = new OptionDialogFactory.OptionDialogBuilder(context).setConfig(inputInfo).setOption(optionInfo).create2();
        dialogCallback.onDialogCreated(dialog);
    }

    /**
     * Builds optionInfo only once, so a preset option keeps its type, items and load settings.
     * SingleSel and TextSel give a single-choice option, and every other answer type gives a
     * multi-choice one. The index is stored and passed to the data loader, while code selects
     * where JSON items go.
     */
    protected void parseAnswerInfo(int code, int index, JSONObject optionInfo) throws Exception {
        if (null != optionInfo) {
            if (this.optionInfo == null) {

                String subtitle = optionInfo.optString("AnswerType", "");

                if ("SingleSel".equals(subtitle) || "TextSel".equals(subtitle)) {
                    this.optionInfo = new SheetOption.SingleChoiceOption();
                } else {
                    this.optionInfo = new SheetOption.MultiChoiceOption();
                }
                this.optionInfo.index = index;
                this.optionInfo.itemCodes = new ArrayList<>();

                this.optionInfo.subtitle = subtitle;

                this.optionInfo.title = optionInfo.optString("Title", "");

                this.optionInfo.value = optionInfo.optString("LoadType", "");

                if (!"JSON".equalsIgnoreCase(this.optionInfo.value)) {
                    this.optionInfo.hint = optionInfo.optString("LoadScript", "");

                    this.optionInfo.hint = resolveLoadScript(index, this.optionInfo.value, this.optionInfo.hint, this.optionInfo.itemCodes);
                } else {
                    JSONArray items = optionInfo.optJSONArray("LoadScript");

                    setData(code, items);
                }
            }
            // The item rule and a missing title are taken from the config even for a preset
            // option.
            this.optionInfo.itemCodeRule = optionInfo.optString("ItemRule", "");

            if (StringUtils.isNullOrEmpty(this.optionInfo.title)) {
                this.optionInfo.title = optionInfo.optString("Title", "");
            }
        }
        // Falls back to a fixed prompt title when no title was found.
        if (null == this.optionInfo || !StringUtils.isNullOrEmpty(this.optionInfo.title)) {
            return;
        }
        this.optionInfo.title = "请选择";
    }

    /**
     * Load types are matched with exact case here. JSON, empty or other types load nothing, since
     * their items were set during parsing.
     */
    protected void dispatchLoad(int code, String loadType, String loadScript, List<String> itemCodes) {

        if ("SQL_L".equals(loadType)) {
            //查询本地SQL查询
            loadLocalSql(code, loadScript, itemCodes);
            return;
        }
        if ("SQL_S".equals(loadType)) {
            //通过服务端执行SQL查询
            loadSqlAsync(code, loadScript, itemCodes);
        }
    }

    /**
     * Sends onReset to messageListener after each handled server reply.
     */
    private void notifyDismiss() {

        if (null != messageListener) {
            this.messageListener.onReset();
        }
    }

    /**
     * Writes one key, ignoring a null object and dropping any exception from put, so a rejected
     * key or value is simply absent from the object.
     */
    public static void putJson(JSONObject object, String name, Object value) {
        if (object == null) {
            return;
        }
        try {
            object.put(name, value);
        } catch (Exception ex) {
        }
    }
}
