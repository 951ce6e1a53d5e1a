/*
 * Text helpers built on the inherited StringUtils checks. One group turns plain text into HTML:
 * line breaks become "<br/>", spaces can become non-breaking, and the result can be wrapped in a
 * minimal page. Another inserts a suffix into a file path or splits a path into name and
 * extension. A third reads the birth date and age out of a 15- or 18-character ID number.
 */
package com.ralderel.media2;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

public class AppTextUtils extends StringUtils {

    /**
     * 加载出错
     */
    public static String getLoadErrorHtml() {
        return wrapHtml("加载数据出错。。。");
    }

    /**
     * 以空后缀调用 insertSuffix
     */
    public static String keepFileName(String fileName) {
        return insertSuffix(fileName, "");
    }

    /**
     * 在文件路径中间加上字符串
     * <p>
     * zip 文件加在所在文件夹名后，其他文件加在扩展名前
     */
    public static String insertSuffix(String filePath, String suffix) {
        // An empty or null path gives "". A non-empty suffix is joined with "_", so "a/b.mp4" with
        // "hd" becomes "a/b_hd.mp4". An empty suffix adds nothing, which is why keepFileName hands
        // back the path unchanged.
        String result = "";

        if (isNullOrEmpty(filePath) == false) {
            String extra = "";
            if (isNullOrEmpty(suffix) == false)
                extra = "_" + suffix;

            // The test is case-insensitive and only checks the last letters. For such a path the
            // suffix goes on the folder name: "a/b.zip" with "hd" gives "a_hd/b.zip".
            if (filePath.toLowerCase().endsWith("zip")) {
                String name = filePath.substring(0, filePath.lastIndexOf("/"));
                name += extra;
                name += filePath.substring(filePath.lastIndexOf("/"));
                result = name;
            } else
                result = filePath.substring(0, filePath.lastIndexOf("."))
                        + extra
                        + filePath.substring(filePath.lastIndexOf("."));
        }

        return result;
    }

    public static String toHtmlText(String text, boolean spaceIsNbsp) {
        // This placeholder is returned for empty text and also when any replacement throws, since
        // the catch leaves result untouched.
        String result = "暂无相关内容";
        try {
            if (StringUtils.isNullOrEmpty(text))
                return result;

            // The "\r\n" pair is replaced first so it gives one break, not two.
            text = text.replaceAll("\\r\\n", "<br/>");
            text = text.replaceAll("\\n", "<br/>");
            text = text.replaceAll("\\r", "<br/>");
            if (spaceIsNbsp)
                result = text.replaceAll(" ", "&nbsp");
            else
                result = text;

        } catch (Exception ex) {

        }
        return result;
    }

    public static String toHtmlDefault(String text) {
        // Whether spaces become non-breaking is decided by ThemeHelper.defaultValue, not by the
        // caller.
        return toHtmlText(text, ThemeHelper.defaultValue);
    }

    /**
     * The text is inserted as is, so any markup in it stays live inside the white-background body.
     */
    public static String wrapHtml(String text) {
        String head = "<HTML><meta charset=\"utf-8\">";
        String body = "<BODY style=\"background-color:#FFF\" >";
        String bodyEnd = "</BODY>";
        String htmlEnd = "</HTML>";
        String result = head + body + text + bodyEnd + htmlEnd;
        return result;
    }

    /**
     * Returns "" unless the trimmed ID has exactly 15 or 18 characters. A 15-character ID holds a
     * two-digit year at positions 6 to 11 and gets "19" prepended. An 18-character ID holds
     * yyyyMMdd at positions 6 to 13. For example, digits "19900115" give "1990-01-15".
     */
    public static String getBirthDate(String idCard) {
        String birthDate = "";
        if (AppTextUtils.isNullOrEmpty(idCard)
                || !(idCard.trim().length() == 15 || idCard.trim().length() == 18))
            return birthDate;
        idCard = idCard.trim();
        String yearString = "";
        if (idCard.trim().length() == 15)
            yearString = "19" + idCard.substring(6, 12);
        else
            yearString = idCard.substring(6, 14);

        birthDate = yearString.substring(0, 4);
        birthDate += "-";
        birthDate += yearString.substring(4, 6);
        birthDate += "-";
        birthDate += yearString.substring(6);

        return birthDate;
    }

    /**
     * 将文件路径分割为名称与扩展名
     *
     * @return 0-名称，1-扩展名
     */
    public static String[] splitFilePath(String filePath) {
        // Gives ["movie", "mp4"] for "dir/movie.mp4" and ["file", ""] for "C:\\x.y\\file".
        // Backslashes are turned into "/" first so both separator styles are handled.
        String[] result = new String[]{"", ""};
        if (isNullOrEmpty(filePath)) return result;

        filePath = filePath.replace("\\", "/");
        // 扩展名位置
        int fileExtPos = filePath.lastIndexOf(".");
        // 文件夹位置
        int dictPos = filePath.lastIndexOf("/");
        // A dot that sits before the last slash belongs to a folder name, so it is not taken as an
        // extension.
        if (fileExtPos < dictPos)
            fileExtPos = -1;
        if (fileExtPos != -1)
            result[1] = filePath.substring(fileExtPos + 1);
        // The name starts just past the last slash, or at the start when there is no folder part.
        if (dictPos == -1)
            dictPos = 0;
        else
            dictPos++;
        result[0] = filePath.substring(dictPos, fileExtPos == -1 ? filePath.length() : fileExtPos);

        return result;
    }

    /**
     * Returns -1 for an empty ID, a length other than 15 or 18, or a birth date outside the
     * accepted range. Unlike getBirthDate, the length is checked without trimming.
     */
    public static int getAgeFromIdCard(String idCard) {
        int age = -1;
        if (StringUtils.isNullOrEmpty(idCard)) return age;

        String birthDate = "";
        int length = idCard.length();
        if (length == 15)
            birthDate = "19" + idCard.substring(6, 12);
        else if (length == 18)
            birthDate = idCard.substring(6, 14);
        else
            return age;

        if (StringUtils.isNullOrEmpty(birthDate))
            return age;

        // 出生日期须晚于 19000101 且不晚于今天
        String today = ConvertUtils.getDate2Str(ConvertUtils.getNowDay(), "yyyyMMdd");
        // Plain string comparison works here because both sides are eight-digit yyyyMMdd values.
        // The day difference from ConvertUtils is cast to int.
        if (birthDate.compareTo("19000101") > 0 && (birthDate.compareTo(today) <= 0)) {
            age = (int) ConvertUtils.getDateDiff(1, ConvertUtils.getStr2Date(birthDate, "yyyyMMdd"),
                    ConvertUtils.getNowDay());

        }
        return age;
    }
}
