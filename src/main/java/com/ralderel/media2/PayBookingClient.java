/*
 * Gives PayHelper its transport and builds the JSON bodies for payment orders and appointment
 * bookings. requestTransData sends each command through the user session's service, using the live
 * or test call according to productionMode. requestPayOrder and submitScheduleBook build a body
 * and hand it to queryOrder along with a channel tag. The remaining overrides only pass through to
 * PayHelper.
 */
package com.ralderel.media2;

import android.app.Activity;
import android.os.Handler;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.buy.PayHelper;
import com.ralderel.dp.error.PaymentOrder;
import com.ralderel.pit.AppGlobal;
import com.ralderel.service.PitTransService;

public class PayBookingClient extends PayHelper {

    private AppGlobal appGlobal;
    public PayBookingClient(Activity activity, Handler handler,boolean isEnv) {
        super(activity, handler,isEnv);
        // The Activity's Application must be an AppGlobal, or this cast throws ClassCastException.
        appGlobal = (AppGlobal)activity.getApplication();
        dataService = appGlobal.getUserSession2();
    }

    private PitTransService dataService;

    @Override
    protected TransDataResult requestTransData(String action,String cmd,String data) {
        TransDataResult result;
        if(this.productionMode)
            result = dataService.transactPit(cmd,data);
        else
            result = dataService.transactPitTest(cmd,data);
        // obj2 carries the action string back together with the result.
        result.obj2 = action;
        return result;
    }

    @Override
    public String getWeixinAppId() {
        return super.getWeixinAppId();
    }

    @Override
    public boolean submitReceiptOrder(PaymentOrder order) {
        return super.submitReceiptOrder(order);
    }

    @Override
    public boolean checkPayAvailable(String transTag) {
        return super.checkPayAvailable(transTag);
    }

    @Override
    public boolean refund(String orderNo,double amount,String transTag,String action,String userCode) {
        return super.refund(orderNo,amount,transTag,action,userCode);
    }

    @Override
    public boolean pay2(String channel,String price) {
        return super.pay2(channel,price);
    }

    public boolean requestPayOrder(String transTag,String orderKey,String orderID,
                                   double price,String action,String cmd) {
        // Returns false, without sending anything, when the channel is not available.
        if(!this.checkPayAvailable(transTag))
            return false;
        // Values go between quotes exactly as given. The action argument fills UserCode, and the
        // double price appears in Java's own text form, so 12.5 becomes "12.5".
        StringBuffer sb = new StringBuffer("{");

        sb.append("\"buildPayOrder\":{")
                .append("\"UserCode\":\"").append(action).append("\"")
                .append(",\"Channel\":\"").append(transTag).append("\"")
                .append(",\"BizType\":\"").append(orderKey).append("\"")
                .append(",\"BizNo\":\"").append(orderID).append("\"")
                .append(",\"Amount\":\"").append(price).append("\"")
                .append(",\"Terminal\":\"").append(DoctorPatientGlobal.getInstance().getBasePath()).append("\"")
                .append("}}");

        super.queryOrder(transTag,sb.toString(),cmd);
        // Returns true once the query is handed on, whatever queryOrder reports.
        return true;
    }

    /*
    * 提交预约单
    * @param patID 就诊人
    * @param patName 就诊人姓名
    * @param patPersonID 身份证号
    * */
    public boolean submitScheduleBook(String transTag, String userCode,
                                      String patID, String orderKey, String patName, String patSex, String patPhone,
                                      String patPersonID, String patAddress, long bizDate, String period,
                                      String periodName, String time, String cmd, String dept, String staff, float price, String desc
    ) {
        // Each text value goes through str2Json and bizDate through Date2Json. The float price is
        // turned into text first, so 25f becomes "25.0". BizType comes from cmd, TenantID from
        // DisplayUtils.tenantId and Terminal from the base path.
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"buildScheduleBook\":{")
                .append("\"TenantID\":").append(ConvertUtils.str2Json(DisplayUtils.tenantId))
                .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))

                .append(",\"PatAccountID\":").append(ConvertUtils.str2Json(patID))
                .append(",\"SerialNo\":").append(ConvertUtils.str2Json(orderKey))
                .append(",\"PatName\":").append(ConvertUtils.str2Json(patName))
                .append(",\"PatSex\":").append(ConvertUtils.str2Json(patSex))
                .append(",\"PatPhone\":").append(ConvertUtils.str2Json(patPhone))
                .append(",\"PatPersonID\":").append(ConvertUtils.str2Json(patPersonID))
                .append(",\"PatAddress\":").append(ConvertUtils.str2Json(patAddress))

                .append(",\"BizDate\":").append(ConvertUtils.Date2Json(bizDate))
                .append(",\"Period\":").append(ConvertUtils.str2Json(period))
                .append(",\"Time\":").append(ConvertUtils.str2Json(time))

                .append(",\"BizType\":").append(ConvertUtils.str2Json(cmd))
                .append(",\"DeptCode\":").append(ConvertUtils.str2Json(dept))
                .append(",\"DoctorCode\":").append(ConvertUtils.str2Json(staff))
                .append(",\"Amount\":").append(ConvertUtils.str2Json("" + price))
                .append(",\"Desc\":").append(ConvertUtils.str2Json(desc))

                .append(",\"Terminal\":").append(ConvertUtils.str2Json(DoctorPatientGlobal.getInstance().getBasePath()))
                .append(",\"Channel\":").append(ConvertUtils.str2Json(transTag))
                .append("}")
                .append("}");

        // Unlike requestPayOrder, this returns queryOrder's own result and always targets BookSvr.
        return super.queryOrder(transTag, sb.toString(), "BookSvr");
    }

}
