/*
 * Turns server JSON records into flat string maps and lists for the product, favorite, price and
 * QA screens. Each method reads named fields with optString, so a missing field becomes an empty
 * string rather than an error. Some fields are copied under new keys, such as QAContent to
 * Content, Speaker to Sender and Name to DoctorName. Activity string resources supply display text
 * for days, scores and empty comments. Timestamps are parsed with ConvertUtils.Json2Long and
 * formatted by DateFormatter.formatMessageTime, and the raw value is kept next to the formatted
 * one.
 */
package com.ralderel.dp.diagqa;

import android.app.Activity;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.helper.DateFormatter;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.media.DataCache;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseMapper {

    public static List<Map<String, String>> buildProductItems(Activity activity, JSONArray items) {
        // A null or empty array returns the new empty list; otherwise each element must be a JSON
        // object.
        List<Map<String, String>> result = DataCache.newList();
        if (items == null || items.length() <= 0)
            return result;
        int length = items.length();
        for (int i = 0; i < length; ++i) {
            Map<String, String> data = DataCache.newMap();
            JSONObject itemObj = items.optJSONObject(i);
            String itemName = itemObj.optString("ItemName");
            String serviceDays = itemObj.optString("ServiceDays");
            String itemCode = itemObj.optString("PermissionCode");
            // The display name gets a 1-based prefix, so the third item named "Scan" becomes
            // "3.Scan".
            data.put("ItemName", (i + 1) + "." + itemName);
            data.put("ServiceDays", serviceDays);
            data.put("ItemCode", itemCode);
            // The resource string is a format pattern filled with the ServiceDays text.
            data.put("ServiceDayStr", String.format(activity.getString(ResourceIds.StringIds.dp__product_detail_info_days), serviceDays));
            result.add(data);
        }
        return result;
    }

    public static List<JSONObject> toJsonObjectList(JSONArray items) {
        List<JSONObject> list = DataCache.newList();
        if (items == null || items.length() <= 0)
            return list;
        int length = items.length();
        for (int i = 0; i < length; ++i) {
            // optJSONObject returns null for an element that is not an object, and that null is
            // added as is, so the list length always equals the array length.
            JSONObject obj = items.optJSONObject(i);
            list.add(obj);
        }
        return list;
    }

    public static Map<String, String> toQASummaryMap(Activity activity, JSONObject item) {
        if (item == null)
            return null;

        Map<String, String> data = new HashMap<>();
        String summaryTitle = item.optString("Title");
        String tenantCode = item.optString("OtherCode");
        String tenantName = item.optString("OtherName");
        String qa_id = item.optString("QA_ID");
        String averageScore = item.optString("AverageScore");
        String closeDate = item.optString("TS_Close");
        // TS_Close is parsed to epoch milliseconds for display under DateStr; the unparsed text is
        // stored under Date.
        Date read = new Date(ConvertUtils.Json2Long(closeDate));
        String formattedDate = DateFormatter.formatMessageTime(read);
        data.put("Title", summaryTitle);
        data.put("OtherCode", tenantCode);
        data.put("OtherName", tenantName);
        data.put("QA_ID", qa_id);
        data.put("DateStr", formattedDate);
        data.put("Date", closeDate);
        data.put("Score", averageScore);
        data.put("IsClose", item.optString("IsClose"));
        return data;
    }

    public static void addFavoriteMap(Activity activity, JSONObject item, List<Map<String, String>> list) {
        // When item is null nothing is added to list.
        Map<String, String> data = DataCache.newMap();
        if (item == null)
            return;

        String id = item.optString("ID");
        String favType = item.optString("FavoriteType");
        String favoritorCode = item.optString("FavoritorCode");
        String objectCode = item.optString("ObjectCode");
        String objectName = item.optString("ObjName");
        String objTypes = item.optString("ItemTitle");
        String item1 = item.optString("ItemData");
        String doctorCode = item.optString("DoctorCode");
        String doctorName = item.optString("Name");
        String msg = item.optString("Msg");
        // An empty Msg is replaced with the resource text for an empty comment, so the Msg entry
        // is never left blank.
        if (JsonHelper.isEmpty(msg)) {
            msg = activity.getString(ResourceIds.StringIds.dp__favorite_txt_commentempty);
        }
        data.put("ID", id);
        data.put("FavoriteType", favType);
        data.put("FavoritorCode", favoritorCode);
        data.put("ObjectCode", objectCode);
        data.put("ObjName", objectName);
        data.put("ItemTitle", objTypes);
        data.put("ItemData", item1);
        data.put("DoctorCode", doctorCode);
        data.put("DoctorName", doctorName);
        data.put("Msg", msg);
        list.add(data);
    }

    /**
     * item must be non-null. Each call appends one map to qaList and records its ID in ids, so
     * both collections grow together.
     */
    public static void addQAMessage(Activity activity, JSONObject item, Set<String> ids, List<Map<String, String>> qaList) {
        Map<String, String> qaItem = DataCache.newMap();
        String id = item.optString("ID");
        qaItem.put("ID", id);
        qaItem.put("Status", item.optString("Status"));
        qaItem.put("Content", item.optString("QAContent"));
        qaItem.put("Sender", item.optString("Speaker"));
        qaItem.put("IsSender", item.optString("IsSender"));
        qaItem.put("MediaPath", item.optString("MediaPath"));
        qaItem.put("FmtType", item.optString("FmtType"));
        // Every message built here is marked loaded with "1".
        qaItem.put("LoadSucc", "1");
        qaList.add(qaItem);
        ids.add(id);
    }

    public static void addProductPrices(JSONArray array, List<Map<String, String>> list) {
        if (array == null || array.length() <= 0)
            return;

        int length = array.length();
        // Formats with exactly two decimals, so a Price of "12.5" gives the label "￥12.50".
        DecimalFormat df = new DecimalFormat("0.00");
        for (int i = 0; i < length; ++i) {
            JSONObject item = array.optJSONObject(i);
            // Elements that are not JSON objects are skipped, so list can end up shorter than the
            // array.
            if (item == null)
                continue;
            Map<String, String> price = new HashMap<>();
            String name = item.optString("Name");
            String desc = item.optString("Description");
            String code = item.optString("Code");
            String priceStr = item.optString("Price");
            price.put("Name", name);
            price.put("Description", desc);
            price.put("Code", code);
            double priceVal = 0;
            try {
                // A missing Price is read as "" and throws here as well. For "abc" or "", Price is
                // stored as "0" and the label as "￥0.00".
                priceVal = Double.parseDouble(item.optString("Price"));
            } catch (NumberFormatException e) {
                priceStr = "0";
            }
            price.put("Price", priceStr);
            price.put("PriceLabel", "￥" + df.format(priceVal));
            list.add(price);
        }
    }

    public static Map<String, String> toQAMap(Activity activity, JSONObject item) {
        if (item == null)
            return null;

        Map<String, String> result = new HashMap<>();
        String title = item.optString("Title");
        String content = item.optString("QAContent");
        String senderCode = item.optString("OtherCode");
        String senderName = item.optString("OtherName");
        int unread = item.optInt("UnRead");
        String qaId = item.optString("QA_ID");
        String averageScore = item.optString("AverageScore");
        // IsClose defaults to "0" when absent, so a record without it is treated as open.
        String isClose = item.optString("IsClose", "0");
        String startDate = item.optString("TS_Create");
        Date read = new Date(ConvertUtils.Json2Long(startDate));
        String formattedDate = DateFormatter.formatMessageTime(read);
        result.put("Title", title);
        result.put("Content", content);
        result.put("OtherCode", senderCode);
        result.put("OtherName", senderName);
        // optInt gives 0 for a missing or non-numeric UnRead, so the stored value is "0" in that
        // case.
        if (unread == 0) {
            result.put("UnRead", "0");
        } else {
            result.put("UnRead", unread + "");
        }
        result.put("QA_ID", qaId);
        result.put("DateStr", formattedDate);
        result.put("Date", startDate);
        result.put("IsClose", isClose);

        // A closed QA shows its average score in the score format string. Any other IsClose value
        // shows the in-progress resource text and ignores AverageScore.
        if ("1".equals(isClose)) {
            result.put("Score", String.format(activity.getString(ResourceIds.StringIds.dp__qa_txt_score), averageScore));
        } else {
            result.put("Score", activity.getString(ResourceIds.StringIds.dp__qa_txt_diagging));
        }
        return result;
    }
}
