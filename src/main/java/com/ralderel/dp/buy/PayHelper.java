/*
 * Runs an in-app payment flow over several channels: receipt-order, payment, refund, query and
 * failure-notice requests are built as JSON, sent on a background RequestThread through the main
 * service, and each reply is posted to resultListener. resultListener checks each reply and, for a
 * payment reply, picks the channel from the tag that requestTransData put in obj2, then starts
 * Alipay, UnionPay, WeChat or a web payment page. The Alipay SDK result comes back through
 * payListener, which parses it and asks the backend to verify its signature before opening
 * PayResultActivity. Outcomes reach the caller through sendMessage, which posts to whichever of
 * the Handler or the extra MessageDispatcher was given at construction, with 2008 carrying errors.
 * The constructor registers resultListener under "PayResultMsg", and release() unregisters it and
 * detaches the WeChat API.
 */
package com.ralderel.dp.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.dialog.DialogHelper;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.error.Invoice;
import com.ralderel.dp.error.InvoiceItem;
import com.ralderel.dp.error.PaymentOrder;
import com.ralderel.dp.helper.ProgressHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.pay.install.UPPayInstaller;
import com.pay.plugin.UPPayPlugin;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class PayHelper {
    protected Context context = null;
    protected Activity activity = null;
    /**
     * When true, requestTransData calls sendData; when false, it calls receiveData. Set only from
     * the constructor argument.
     */
    protected boolean productionMode = true;
    /**
     * Each constructor sets only one of handler and extraListener, so the other stays null and
     * sendMessage skips it.
     */
    private Handler handler; //调用类的处理器
    private MessageDispatcher extraListener; //额外监听器
    /**
     * Set by the 2002 reply branch from the reply's OrderNo and read by reportPayFailure. It stays
     * "" until the first payment reply has been handled.
     */
    private String orderNo = ""; //订单号

    /**
     * Gets the backend replies 2001, 2002 and 2003 from worker threads, plus the pay results that
     * arrive through the "PayResultMsg" registration made in initListeners.
     */
    protected MessageDispatcher resultListener = null;

    /**
     * Gets the Alipay SDK result (21) and the backend signature check (22). A 24 only hides the
     * progress dialog.
     */
    protected MessageDispatcher payListener = null;

    protected ProgressHelper progressHelper;

    protected DoctorPatientGlobal appConfig;

    protected FilePaths sysInfo;

    /**
     * Created lazily by getWeixinApi or by checkPayAvailable. registerApp is called only in
     * checkPayAvailable. release() detaches it and sets it back to null.
     */
    protected IWXAPI weixinApi = null;

    /**
     * 获取支付渠道描述
     * @param payType 支付渠道
     */
    public static String getPayTypeName(Context context, String payType) {
        // Each test calls equals on the literal, so a null or unknown payType falls to the last
        // branch and gets the generic "other" text.
        String ret = "";
        if ("AliPay".equals(payType)) {
            ret = context.getString(R.string.dp__c_payment);
        } else if ("UnionPay".equals(payType)) {
            ret = context.getString(R.string.dp__c_unionpay);
        } else if ("WX_APP".equals(payType)) {
            ret = context.getString(R.string.dp__c_weixinpay);
        } else if ("CSCBPay".equals(payType)) {
            ret = "长沙银行支付";
        } else if ("CCBPay".equals(payType)) {
            ret = "建设银行支付";
        } else {
            ret = context.getString(R.string.dp__c_payother);
        }
        return ret;
    }

    /**
     * The activity must be assigned before initListeners runs, because the listeners are bound to
     * it and registration goes through its Application. With this constructor extraListener stays
     * null.
     */
    public PayHelper(Activity activity, Handler handler, boolean prodMode) {
        super();
        this.activity = activity;
        this.context = activity;
        this.handler = handler;
        progressHelper = new ProgressHelper(activity);

        appConfig = DoctorPatientGlobal.getInstance();
        sysInfo = appConfig.getMainService();

        productionMode = prodMode;

        this.initListeners();
    }

    /**
     * Mirrors the Handler constructor, but results go to extraListener and handler stays null.
     */
    public PayHelper(Activity activity, MessageDispatcher extraListener, boolean prodMode) {
        super();
        this.activity = activity;
        this.context = activity;
        this.extraListener = extraListener;
        progressHelper = new ProgressHelper(activity);

        appConfig = DoctorPatientGlobal.getInstance();
        sysInfo = appConfig.getMainService();

        productionMode = prodMode;

        this.initListeners();
    }


    /**
     * 发送消息
     */
    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        // Both targets receive the same what, arg1, arg2 and obj. If neither target is set, the
        // message is dropped.
        if (this.handler != null) {
            this.handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
        if (this.extraListener != null) {
            this.extraListener.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * 发送错误消息
     *
     * @param exp 异常时传入
     */
    private void postResult(AppException exp) {
        // General errors use what 2008 with both args 0. Channel-level failures elsewhere also put
        // 2008 in arg1.
        this.sendMessage(2008, 0, 0, exp);
    }

    /**
     * 支付宝支付
     *
     * @param orderNo
     * @param strReq  支付信息
     * @param what    消息号
     */
    private void payByAlipay(String orderNo, final String strReq, final int what) {
        // The reply must be non-empty and contain "partner". Otherwise an error is posted, no
        // thread starts and no progress dialog is shown.
        if (!TextUtils.isEmpty(strReq) && strReq.contains("partner")) {
            this.progressHelper.showProgress(R.string.dp__payhelper_prog_paying);
            //支付宝支付
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(strReq);
                    // The raw SDK result string goes to payListener under the given what (21 from
                    // the 2002 branch). Case 21 hides the progress dialog and parses the string.
                    payListener.obtainMessage(what, result).sendToTarget();
                }
            };
            //必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            sendMessage(2, 2008, 0,
                    new AppException(this.activity.getString(R.string.dp__payhelper_hint_orderlist_empty)));
        }
    }

    /**
     * 银联支付
     *
     * @param orderNo    订单号
     * @param strReq     支付信息
     * @param what       消息码
     * @param pluginsign 插件签名
     * @param sysprovide 提供方系统
     */
    private void payByUnionPay(String orderNo, String strReq, final int what, String pluginsign, String sysprovide) {
        // The payload must contain "cupMobile", or an error is posted and the plugin is never
        // called.
        if (!TextUtils.isEmpty(strReq) && strReq.contains("cupMobile")) {
            //银联控件未安装时返回-1
            int ret = UPPayPlugin.startPay(activity, pluginsign, sysprovide, strReq);
            if (ret == -1) {
                UPPayInstaller.showConfirmDialog(context,
                        this.activity.getString(R.string.dp__dialog_title_tip),
                        this.activity.getString(R.string.dp__payhelper_hint_uppay_uninstall),
                        this.activity.getString(R.string.dp__btn_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both buttons report 2008 to the caller. Confirm sends an empty
                                // message and then installs the plugin; cancel sends the buy-error
                                // text.
                                if (dialog instanceof AlertDialog) {
                                    sendMessage(2008, 2008, 0,
                                            new AppException(""));
                                    UPPayPlugin.install(context);
                                }
                            }
                        },
                        this.activity.getString(R.string.dp__btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog instanceof AlertDialog) {
                                    sendMessage(2008, 2008, 0,
                                            new AppException(activity.getString(R.string.dp__payhelper_hint_buy_error)));
                                }
                            }
                        });
            }
        } else {
            sendMessage(2008, 2008, 0,
                    new AppException(this.activity.getString(R.string.dp__payhelper_hint_orderlist_empty)));
        }

    }

    /**
     * 微信支付
     * @param orderNo 订单号
     * @param what 消息码
     * @param req 支付请求
     * @return 是否提交
     */
    private boolean submitWeixinPay(String orderNo, final int what, PayReq req) {
        boolean ret = false;
        // getWeixinApi creates the API object if checkPayAvailable has not already done so.
        IWXAPI api = getWeixinApi();
        // The return value is whether the request was handed to the WeChat client. The payment
        // outcome arrives separately.
        ret = api.sendReq(req);

        return ret;
    }


    /**
     * 获取支付返回结果描述
     *
     * @param ResultCode 结果码
     */
    private String getPayResultMessage(String ResultCode) {
        // Turns an Alipay resultStatus into text that is appended to the failure message in case
        // 21. For example, "6001" adds "用户中途取消" after a newline. "8000", "4000" and any unlisted
        // code give "", so only the generic pay-error line shows.
        String resultMessage = "";
        if ("9000".equals(ResultCode)) {
            resultMessage = "订单支付成功";
        } else if ("8000".equals(ResultCode)) {
            resultMessage = "";
        } else if ("4000".equals(ResultCode)) {
            resultMessage = "";
        } else if ("6001".equals(ResultCode)) {
            resultMessage = "用户中途取消";
        } else if ("6002".equals(ResultCode)) {
            resultMessage = "网络连接出错";
        }
        return resultMessage;
    }

    /**
     * 打开支付结果VIEW
     */
    private void openPayResultActivity(String result, String msg) {
        // Shows the result screen with request code 10. pay_result is "success" or "fail", and
        // pay_msg is the text to display.
        Intent addIntent = new Intent(activity, PayResultActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("pay_result", result);
        bundle.putString("pay_msg", msg);

        addIntent.putExtras(bundle);

        activity.startActivityForResult(addIntent, 10);
    }

    private void openPayHtmlActivity(String payUrl, String payData, String succUrl) {
        // Opens the web payment page with the same request code 10 as the result screen. Data is
        // the payload to submit, and PaySuccUrl is the receipt URL taken from the reply.
        Intent addIntent = new Intent(activity, PayHtmlActivity.class);
        Bundle bundle = new Bundle();

        bundle.putBoolean("CustomTitle", true);
        bundle.putString("Url", payUrl);
        bundle.putString("Data", payData);
        bundle.putString("Title", "");
        bundle.putString("PaySuccUrl", succUrl);

        addIntent.putExtras(bundle);

        activity.startActivityForResult(addIntent, 10);

    }

    /**
     * 发送后台处理
     *
     * @param payChannel  支付渠道
     * @param payOrderNo  支付订单号
     * @param orderData 传入数据
     * @return 结果
     */
    protected TransDataResult requestTransData(String payChannel, String payOrderNo, String orderData) {

        // Runs on worker threads. The reply is tagged with the channel in obj2 so the 2002 and
        // 2003 branches know which channel it belongs to. Receipt and signature-check calls pass
        // "".
        TransDataResult ret = null;

        if (productionMode) {
            ret = sysInfo.sendData(payOrderNo, orderData);
        } else {
            ret = sysInfo.receiveData(payOrderNo, orderData);
        }
        ret.obj2 = payChannel;
        return ret;
    }

    /**
     * 获取微信支付AppID
     * @return AppID
     */
    public String getWeixinAppId() {
        // Reads AppID from the "Payment/Weixinpay" config section. When it is absent the result is
        // "", which checkPayAvailable treats as not available.
        String appid = appConfig.getListService().getAppConfig(
                "Payment/Weixinpay", "AppID", "");
        return appid;
    }

    /**
     * 异常时通知支付失败
     *
     * @param payChannel 支付渠道
     * @param exp 异常
     */
    public void reportPayFailure(String payChannel, AppException exp) {
        // Posts 2008 with arg2 1, then notifies the backend using the stored orderNo. Before any
        // payment reply that orderNo is still "".
        this.sendMessage(2008, 2008, 1, exp);
        this.notifyPayFailed(this.orderNo, "", payChannel, "");
    }

    /**
     * 提交订单
     *
     * @param payOrder 订单
     */
    public boolean submitReceiptOrder(PaymentOrder payOrder) {
        // The progress dialog shown here is hidden by the 2001 branch of resultListener.
        this.progressHelper.showProgress(R.string.dp__payhelper_hint_build_receipt_order);
        String s = "";
        StringBuilder Invoices = new StringBuilder();
        StringBuilder Items = new StringBuilder();
        ArrayList<Invoice> income = payOrder.getInvoices();
        if (income != null) {
            // The separators start as "" so neither list gets a leading comma.
            String sep = "";
            for (Invoice item : income) {
                Invoices.append(sep).append(item.toJsonString());
                sep = ",";
                //详情
                if (item.getItems() != null) {
                    for (InvoiceItem i : item.getItems()) {
                        Items.append(s).append(i.toJsonString());
                        s = ",";
                    }
                }
            }
        }

        // The result has the shape
        // {"buildReceiptOrder":{"UserCode":…,"OrderNo":…,"Order":[…],"Receipt":[…],"Detail":[…]}},
        // with OrderNo always built from "".
        StringBuilder orderData = new StringBuilder("{");
        orderData.append("\"buildReceiptOrder\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(payOrder.getUserCode()))
                .append(",\"OrderNo\":").append(ConvertUtils.str2Json(""))
                .append(",\"Order\":[").append(payOrder.toJsonString())
                .append("],\"Receipt\":[").append(Invoices.toString())
                .append("],\"Detail\":[").append(Items.toString())
                .append("]")
                .append("}");
        orderData.append("}");

        //启动线程, 发起请求获取记录,
        RequestThread thread = new RequestThread(orderData.toString()) {

            @Override
            public void run() {
                try {
                    TransDataResult request = requestTransData("", "", orderData);
                    resultListener.obtainMessage(2001, request).sendToTarget();
                    this.clear();
                } catch (Exception ex) {
                    postResult(new AppException(ex));
                }
            }
        };
        thread.start();

        // Returns true as soon as the thread starts. The real outcome arrives later as a 2001
        // message.
        return true;
    }

    /**
     * 检查渠道支持与服务情况
     *
     * @param payChannel  支付渠道
     */
    public boolean checkPayAvailable(String payChannel) {
        boolean valueFlag = false;
        //0、检查支持度
        if ("AliPay".equals(payChannel)) {
            // AliPay needs no client check.
            return true;
        } else if ("UnionPay".equals(payChannel)) {
            //1-1、确认银联支持
            UPPayInstaller installer = new UPPayInstaller(this.context);
            // For UnionPay, the installer's result with the service base path decides the answer.
            // A false result is returned at once.
            valueFlag = installer.installPlugin(this.sysInfo.getBasePath());
            if (!valueFlag) {
                return valueFlag;
            }
        } else if ("WX_APP".equals(payChannel)) {
            //1-2、确认微信支持
            //0、AppID是否为空
            String sAppID = this.getWeixinAppId();
            // An empty AppID shows an alert and returns false before any API object is created.
            if (TextUtils.isEmpty(sAppID)) {
                DialogHelper.createAlertDialog(this.context,
                        "").show();
                return valueFlag;
            }
            // Registration happens once per helper. On failure weixinApi is cleared, so the next
            // call tries to register again.
            if (weixinApi == null) { //不同调用还是不能重复注册
                //1、注册到微信
                weixinApi = WXAPIFactory.createWXAPI(this.context, sAppID, false);
                valueFlag = getWeixinApi().registerApp(sAppID);
                if (!valueFlag) {
                    DialogHelper.createAlertDialog(this.context,
                            "").show();
                    weixinApi = null;
                    return valueFlag;
                }
            }

            //3、支付API是否支持（最低支付SDK版本 0x22000001）
            int wxSdkVersion = weixinApi.getWXAppSupportAPI();
            valueFlag = (wxSdkVersion >= 570425345);
            if (!valueFlag) {
                String sInfo = "当前微信版本不支持支付，请先升级！";
                DialogHelper.createAlertDialog(this.context, sInfo)
                        .show();
                return valueFlag;
            }
        } else if ("CSCBPay".equals(payChannel)) {
            // CSCBPay, CCBPay and "None" are accepted without any check. Any other value shows the
            // unsupported-channel dialog and returns false.
            valueFlag = true;
        } else if ("CCBPay".equals(payChannel)) {
            valueFlag = true;
        } else if ("None".equals(payChannel)) {
            valueFlag = true;
        } else {
            String sInfo = "所选择的支付方式不支持！";
            //不支持
            DialogHelper.createAlertDialog(this.context, sInfo).show();
            return valueFlag;
        }

        return true;
    }

    /**
     * 退款
     *
     * @param orderNo   退款订单号
     * @param amount    退款金额
     * @param userCode  User Code
     * @param payChannel 支付渠道
     * @param orderInfo 订单信息
     */
    public boolean refund(String orderNo, double amount, String userCode, String payChannel,
                          String orderInfo) {
        //启动线程, 生成创建申请订单
        //发起请求获取记录
        this.progressHelper.showProgress(R.string.dp__payhelper_i_build_order);
        // Values are inserted between quotes without escaping. amount uses Java's double
        // formatting, so 12.5 becomes "Amount":"12.5", and a null userCode becomes the text null.
        StringBuffer orderData = new StringBuffer("{");
        orderData.append("\"refundOrder\":{")
                .append("\"UserCode\":\"").append(userCode).append("\"")
                .append(",\"OrderNo\":\"").append(orderNo).append("\"")
                .append(",\"Amount\":\"").append(amount).append("\"")
                .append(",\"Terminal\":\"").append(this.appConfig.getBasePath()).append("\"")
                .append("}}");
        RequestThread thread = new RequestThread(orderData.toString()) {

            @Override
            public void run() {
                try {
                    // orderInfo is passed as the payOrderNo argument. The reply is handled by the
                    // 2003 branch, which reads the channel back from obj2.
                    TransDataResult request = requestTransData(payChannel, orderInfo, orderData);
                    resultListener.obtainMessage(2003, request).sendToTarget();
                    this.clear();
                } catch (Exception ex) {
                    postResult(new AppException(ex));
                }
            }
        };
        thread.start();

        return true;
    }

    /**
     * 提交第二步订单
     *
     * @param orderNo 订单号
     */
    public boolean pay2(String orderNo, String payChannel) {
        //启动线程, 发起Order 1 进一步处理
        this.progressHelper.showProgress(R.string.dp__payhelper_prog_paying);

        // Builds {"payOrder":{"OrderNo":…,"Channel":…,"Terminal":base path}}. The channel is also
        // passed to requestTransData so the 2002 branch can dispatch on it.
        StringBuilder orderData = new StringBuilder("{");
        orderData.append("\"payOrder\":{")
                .append("\"OrderNo\":\"").append(orderNo)
                .append("\",\"Channel\":\"").append(payChannel)
                .append("\",\"Terminal\":\"").append(this.appConfig.getBasePath())
                .append("\"").append("}");
        orderData.append("}");

        RequestThread thread = new RequestThread(orderData.toString()) {

            @Override
            public void run() {
                try {
                    TransDataResult request = requestTransData(payChannel, "", orderData);

                    resultListener.obtainMessage(2002, request).sendToTarget();
                    this.clear();
                } catch (Exception ex) {
                    postResult(new AppException(ex));
                }
            }
        };
        thread.start();

        return true;
    }

    /**
     * 通知支付后台失败
     *
     * @param orderNo 订单号
     * @param userCode 用户
     * @param payChannel 支付渠道
     * @param orderInfo 订单数据
     */
    public boolean notifyPayFailed(String orderNo, String userCode, String payChannel,
                                   String orderInfo) {
        // Sends the notice in the background with no progress dialog. The reply and any exception
        // are only logged and never reach the caller.
        StringBuffer orderData = new StringBuffer("{");
        orderData.append("\"payFailedNotify\":{")
                .append("\"UserCode\":\"").append(userCode).append("\"")
                .append(",\"OrderNo\":\"").append(orderNo).append("\"")
                .append(",\"Channel\":\"").append(payChannel).append("\"")
                .append("}}");

        RequestThread thread = new RequestThread(orderData.toString()) {

            @Override
            public void run() {
                try {
                    TransDataResult request = requestTransData(payChannel, orderInfo, orderData);
                    Log.d("PayHelper", String.valueOf(request.getMsg()));
                    this.clear();
                } catch (Exception ex) {
                    Log.d("PayHelper", String.valueOf(ex.getMessage()));
                }
            }
        };
        thread.start();

        return true;
    }

    /**
     * 初始化侦听类
     */
    protected void initListeners() {
        this.resultListener = new MessageDispatcher(this.activity) {
            @Override
            public void onMessage(Message msg) {
                // The base dispatcher runs first. What follows converts a "PayResultMsg" post into
                // the Message2 form handled below.
                super.onMessage(msg);
                // A pay result posted under "PayResultMsg" arrives as (18, 2004, succ, text).
                if (msg.what == 18 && msg.arg1 == 2004) {
                    onMessage(new Message2.MessageBuilder(2004, String.valueOf(msg.obj))
                            .setArg1(msg.arg2).build());
                }
            }

            @Override
            public void onMessage(Message2 msg) {
                super.onMessage(msg);
                //0、构建处方单
                if (msg.what == 2001) {
                    progressHelper.hideProgress();

                    TransDataResult ret = msg.getSendData();
                    //信息分析
                    if (ret == null) { //空
                        postResult(new AppException(activity
                                .getString(R.string.dp__payhelper_hint_build_receipt_order_error)));
                    } else if (ret.getRet() == 0) {
                        postResult(new AppException(ret.getMsg()));
                    } else {
                        //数据
                        sendMessage(18, 2001, 0,
                                ret.getMsg());
                    }
                } else if (msg.what == 2002) {
                    //1、支付订单结束
                    progressHelper.hideProgress();

                    TransDataResult info = msg.getSendData();
                    // A missing reply, or one with ret 0, ends the flow with an error before any
                    // channel is started.
                    if (info == null || info.getRet() == 0) {
                        String message;
                        if (info == null) {
                            message = activity.getString(R.string.dp__payhelper_hint_payorder_error);
                        } else {
                            message = info.getMsg();
                        }
                        postResult(new AppException(message));
                        return;
                    }

                    // The result JSON supplies OrderNo and channel-specific fields, while msg
                    // holds the payload handed to the channel SDK.
                    JSONObject jObject = info.getResult();
                    String data = info.getMsg(); //返回所需数据

                    String httpExtData = (String) info.obj2;

                    String orderNo = "";
                    if (jObject == null) { //空
                        orderNo = "";
                    } else {
                        orderNo = jObject.optString("OrderNo");
                    }
                    // Stored so that reportPayFailure can later notify the backend about this
                    // order.
                    PayHelper.this.orderNo = orderNo;
                    // The caller gets the full reply as 2007 for every channel, before channel
                    // handling starts.
                    sendMessage(2007, 0, 0, info);

                    // Dispatches on the channel tag set by requestTransData. Alipay and UnionPay
                    // pass 21 as the message number for their result.
                    if ("None".equals(httpExtData)) {
                        //无效
                        sendMessage(18, 2006, 0, "");
                    } else if ("AliPay".equals(httpExtData)) {
                        //支付宝
                        payByAlipay(orderNo, data, 21);
                    } else if ("UnionPay".equals(httpExtData)) {
                        //银联支付
                        if (jObject != null) {
                            payByUnionPay(orderNo, data, 21,
                                    jObject.optString(""), jObject.optString("sysprovider"));
                        } else {
                            sendMessage(2008, 2008, 0,
                                    new AppException(activity.getString(R.string.dp__payhelper_hint_payextra_error)));
                        }

                    } else if ("WX_APP".equals(httpExtData)) {
                        //微信APP支付
                        if (jObject != null) { //空
                            PayReq req = new PayReq();
                            req.appId = jObject.optString("appId");
                            // The appId in the reply must match the configured one. On a mismatch
                            // the caller gets 2008 and no request goes to WeChat.
                            if (TextUtils.isEmpty(req.appId)
                                    || !req.appId.equals(getWeixinAppId())) {
                                sendMessage(2008, 2008, 0,
                                        new AppException(activity.getString(R.string.dp__payhelper_hint_payorderno_error)));
                                return;
                            }
                            req.partnerId = jObject.optString("partnerId");
                            req.prepayId = jObject.optString("prepayId");
                            req.nonceStr = jObject.optString("nonceStr");
                            req.timeStamp = jObject.optString("timeStamp");
                            req.packageValue = jObject.optString("packageValue");
                            req.sign = jObject.optString("sign");

                            submitWeixinPay(orderNo, 21, req);
                            // 2005 tells the caller the request was submitted. The actual payment
                            // result comes back later through "PayResultMsg".
                            sendMessage(18, 2005, 0, "");
                        } else {
                            sendMessage(2, 2008, 0,
                                    new AppException(activity.getString(R.string.dp__payhelper_hint_payextra_error)));
                        }
                    } else if ("CSCBPay".equals(httpExtData)
                            || "CCBPay".equals(httpExtData)) {
                        //网页支付
                        if (jObject != null) { //空
                            // For web payment, payUrl and succUrl come from the JSON, and the
                            // reply's msg is posted as the page data.
                            String payUrl = jObject.optString("payUrl");
                            String receiptUrl = jObject.optString("succUrl");
                            String payOrderNo = info.getMsg();

                            if (TextUtils.isEmpty(payUrl)
                                    || TextUtils.isEmpty(receiptUrl)) {
                                sendMessage(2008, 2008, 0,
                                        new AppException(activity.getString(R.string.dp__payhelper_hint_payorder_error)));
                            }

                            openPayHtmlActivity(payUrl, payOrderNo, receiptUrl);
                        } else {
                            sendMessage(2, 2008, 0,
                                    new AppException(activity.getString(R.string.dp__payhelper_hint_payextra_error)));
                        }
                    } else {
                        sendMessage(2, 2008, 0,
                                new AppException(activity.getString(R.string.dp__payhelper_hint_paynosupport)));
                    }
                } else if (msg.what == 2003) {
                    //退款订单结束
                    progressHelper.hideProgress();

                    TransDataResult info = msg.getSendData();
                    // Any failed refund reply is reported with one fixed refund-error text,
                    // whatever the backend message was.
                    if (info == null || info.getRet() == 0) {
                        postResult(new AppException(activity.getString(R.string.dp__payhelper_hint_refundpay_error)));
                        return;
                    }
                    String httpExtData = (String) info.obj2;

                    sendMessage(2007, 0, 0, info);

                    // Only AliPay refunds are passed on as success (18/2003), with "" when the
                    // message is null or empty. Every other channel is reported as a refund error.
                    if ("AliPay".equals(httpExtData)) {
                        //支付宝
                        String strInfo = info.getMsg();
                        String strYlMsg = StringUtils.isNullOrEmpty(strInfo) ? "" : strInfo;
                        sendMessage(18, 2003, 0, strYlMsg);
                    } else {
                        //其它不支持
                        postResult(new AppException(activity.getString(R.string.dp__payhelper_hint_refundpay_error)));
                    }
                } else if (msg.what == 1002) {
                    // 1002 is always turned into the generic buy-error message.
                    postResult(new AppException(activity.getString(R.string.dp__payhelper_hint_buy_error)));
                } else if (msg.what == 2004) {
                    // 2004 is produced by the "PayResultMsg" bridge above, where arg1 carries the
                    // success flag; 1 opens the success screen with the message text.
                    if (msg.arg1 == 1) {
                        //正常成功处理
                        openPayResultActivity("success", msg.getStringInfo());
                    } else {
                        //失败
                        postResult(new AppException(activity.getString(R.string.dp__payhelper_hint_buy_error)));
                    }
                }
            }
        };

        this.payListener = new MessageDispatcher(this.activity) {
            @Override
            public void onMessage(Message2 msg) {
                super.onMessage(msg);
                try {
                    String msgInfo = msg.getStringInfo();
                    switch (msg.what) {
                        case 21: //支付宝支付
                            progressHelper.hideProgress();
                            //返回
                            String strResultData = msgInfo;
                            try {
                                //返回结果，需要验证签名
                                int iYhIndex = strResultData.indexOf("resultStatus=");
                                String szResultStatus = strResultData.substring(iYhIndex + "resultStatus={".length(),
                                        strResultData.indexOf("};memo="));

                                try {
                                    //解析返回给商户所需要的数据
                                    String strResult = "";
                                    String strSignType = "";
                                    String strSign = "";
                                    String strM_Result = "";
                                    // The result value is taken from the ';'-separated reply and
                                    // its first and last characters are removed. For example
                                    // {x&sign_type="RSA"&sign="ab"} becomes
                                    // x&sign_type="RSA"&sign="ab".
                                    String strSignResult = StringUtils.string2JSON(strResultData, ";").getString("result");
                                    int iCharMinusLength = 1;
                                    strM_Result = strSignResult.substring(iCharMinusLength, strSignResult.length() - iCharMinusLength);

                                    int iSignIndex = strM_Result.indexOf("&sign_type=");
                                    // Verification is requested only when a sign_type part exists
                                    // and the status is 9000. Otherwise the payment is reported as
                                    // failed with the status text from getPayResultMessage.
                                    if (iSignIndex != -1 && "9000".equals(szResultStatus)) {
                                        //是否签名成功
                                        strResult = strM_Result.substring(0, iSignIndex);
                                        JSONObject jsonMutable = StringUtils.string2JSON(strM_Result, "&");
                                        // Quotes are removed so the backend gets the bare sign
                                        // type and signature.
                                        strSignType = jsonMutable.getString("sign_type").replace("\"", "");
                                        strSign = jsonMutable.getString("sign").replace("\"", "");

                                        //后台处理
                                        StringBuffer orderData = new StringBuffer("{");
                                        orderData.append("\"VerifySign\":{")
                                                .append("\"Content\":").append(ConvertUtils.str2Json(strResult))
                                                .append(",\"Sign\":").append(ConvertUtils.str2Json(strSign))
                                                .append(",\"SignType\":").append(ConvertUtils.str2Json(strSignType))
                                                .append("}}");
                                        // The status string is passed as extra so that case 22
                                        // receives it back as the message object.
                                        RequestThread thread = new RequestThread(orderData.toString(), 0, 0, szResultStatus) {

                                            @Override
                                            public void run() {
                                                try {
                                                    TransDataResult request = requestTransData("", "", orderData);
                                                    // a failed request counts as a failed check
                                                    int iRet = 1;
                                                    if(request.getRet()==1){
                                                        // The backend message must be a number. Non-numeric
                                                        // text throws, and the caller gets what 2 with arg1
                                                        // 2008 and arg2 1.
                                                        iRet = Integer.valueOf(request.getMsg());
                                                    }
                                                    payListener.obtainMessage(22,
                                                            0, iRet, extra).sendToTarget();
                                                } catch (Exception ex) {
                                                    sendMessage(2, 2008, 1, new AppException(ex));
                                                }
                                            }
                                        };
                                        thread.start();
                                    } else {
                                        //签名存在问题
                                        reportPayFailure("",
                                                new AppException(activity.getString(R.string.dp__payhelper_hint_pay_error) +
                                                        "\n" + getPayResultMessage(szResultStatus)));
                                    }

                                } catch (Exception ex) {
                                    reportPayFailure("", new AppException(ex));
                                }
                            } catch (Exception ex) {
                                // Reached when the reply cannot be cut up as expected, for example
                                // when "};memo=" is absent. The raw reply text becomes the error
                                // message.
                                reportPayFailure("", new AppException(
                                        strResultData));
                            }

                            break;
                        case 22: {
                            //支付，验证签名完成
                            int status = msg.arg2;
                            try {
                                String strVerifyRet = msg.getStringInfo();
                                if (status == 1) {
                                    sendMessage(2, 2008, 2,
                                            activity.getString(R.string.dp__check_sign_failed));
                                    break;
                                }
                                if (strVerifyRet.equals("9000")) {
                                    openPayResultActivity("success", String.format(
                                            activity.getString(R.string.dp__payhelper_l_trade_code), strVerifyRet));
                                    break;
                                }
                                openPayResultActivity("fail", String.format(
                                        activity.getString(R.string.dp__payhelper_l_trade_code), strVerifyRet));
                                break;
                            } catch (Exception ex) {
                                sendMessage(2, 2008, 2, new AppException(ex));
                                break;
                            }
                        }
                        case 24:
                            // 24 only hides the progress dialog.
                            progressHelper.hideProgress();
                            break;
                        default:
                            break;
                    }
                    super.onMessage(msg);
                } catch (Exception ex) {
                    reportPayFailure("", new AppException(ex));
                }
            }
        };
        //支付结果通知全用Handler处理
        ((BaseGlobal) this.activity.getApplication()).getMessageSender().register("PayResultMsg", resultListener.getHandler());
    }

    /**
     * 查询支付结果
     *
     * @param payChannel   支付渠道
     * @param payOrder 支付订单号
     * @param orderInfo 订单号
     */
    public boolean queryOrder(String payChannel, String payOrder, String orderInfo) {
        // The payOrder string itself is sent as the request body, unwrapped, with orderInfo as the
        // order number. The reply goes to the 2002 branch, so a query reply starts the channel
        // flow again like a fresh payment.
        this.progressHelper.showProgress(R.string.dp__payhelper_i_build_order);
        //启动线程, 发起Order 1 查询处理
        RequestThread thread = new RequestThread(payOrder) {

            @Override
            public void run() {
                try {
                    TransDataResult request = requestTransData(payChannel, orderInfo, orderData);
                    resultListener.obtainMessage(2002, request).sendToTarget();
                    this.clear();
                } catch (Exception ex) {
                    postResult(new AppException(ex));
                }
            }
        };
        thread.start();

        return true;
    }

    /**
     * 获取微信API
     * @return 微信API
     */
    protected IWXAPI getWeixinApi(){
        // Creates the API object without calling registerApp. Registration happens only in
        // checkPayAvailable.
        if (weixinApi == null) {
            String sAppID = this.getWeixinAppId();
            weixinApi = WXAPIFactory.createWXAPI(this.context, sAppID, false);
        }
        return weixinApi;
    }

    /**
     * 释放资源
     */
    public void release(){
        // Detaching and clearing weixinApi means a later getWeixinApi or checkPayAvailable builds
        // a new one. Unregistering stops "PayResultMsg" posts from reaching this helper's
        // listener.
        if (weixinApi != null) {
            weixinApi.detach();
            weixinApi = null;
        }
        //取消订阅
        ((BaseGlobal) this.activity.getApplication()).getMessageSender().unregister("PayResultMsg");
        this.progressHelper.dismissProgress();
    }

    /**
     * Carries the request body, plus optional code, channel and extra values, into the run() of an
     * anonymous subclass, which reads them as fields.
     */
    public class RequestThread extends Thread {
        protected Object result;

        protected String orderData;

        protected int code;

        protected int channel;

        //扩展数据
        protected Object extra;

        /**
         * 构造
         */
        public RequestThread(String orderData) {
            this.orderData = orderData;
        }

        /**
         * 构造
         */
        public RequestThread(String orderData, int code, int channel) {
            this(orderData);

            this.code = code;
            this.channel = channel;
        }

        /**
         * 构造
         */
        public RequestThread(String orderData, int code, int channel, Object extra) {
            // Chains through the other constructors so orderData, code and channel are set before
            // extra.
            this(orderData, code, channel);
            this.extra = extra;
        }

        /**
         * 置空
         */
        public void clear() {
            // Called after a reply has been posted. Fields read after this point are null, so
            // run() must finish using orderData and extra before calling it.
            this.orderData = null;
            this.extra = null;
            this.result = null;
        }
    }
}
