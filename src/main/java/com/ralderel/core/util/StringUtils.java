/*
 * Static string helpers for validation, trimming, JSON escaping and key=value parsing, and for
 * random or time-stamped ID and MD5 generation; the only shared state is the constants and the
 * precompiled email pattern.
 */
package com.ralderel.core.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtils {

	public static int ID_RANDOM = 0x00;
	public static int ID_ATSTART = 0x01;
	public static int ID_ATEND = 0x02;
	
    private static String email="^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";  
    private static Pattern regEmail = Pattern.compile(email);  

	
    public static boolean IsEmail(String testEmail) {  
        return regEmail.matcher(testEmail).matches();  
    }  

	public static boolean isNumber(String str) {
		boolean bRet;
		// Null and empty give false; digits and dots pass in any count, so 1.2.3 passes.
		int nLength = (str == null ? 0 : str.length());
		bRet = (nLength != 0) ? true : false;
		for (int i = 0; i < nLength; i++) {
			if (number.indexOf(str.charAt(i)) == -1) {
				bRet = false;
				break;
			}
		}
		return bRet;
	}

	public static String emptyIfNull(String sourceString){
		return sourceString == null || "null".equals(sourceString) ? "" : sourceString;
	}
	
	/**
	 * The text escaped as JSONObject.quote does, without the surrounding quotes, for use inside a
	 * JSON string; null gives "null".
	 */
	public static String jsonEscape(String value) {
		if (value == null)
			return "null";
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	public static String getGUID() {
		UUID guid = UUID.randomUUID();
		// Get String
		String sGuid = guid.toString();

		return sGuid;
	}

	public static String getMD5(String inputString) {
		String result = Md5Encrypt.md5(inputString, "GB2312");
		result = result.toLowerCase(Locale.getDefault());
		return result;
	}

	public static String getNewID(int idMode) {
		
		String newID;
		
		if(idMode == ID_RANDOM){
			newID = UUID.randomUUID().toString();
		}else{
			//ID 分为两部分  20位随机生成 + 12位时间戳，时间戳放在开头或末尾
			StringBuilder strID = new StringBuilder(36);
			//生成一个随机字符序列16bytes  
			UUID newUUID = UUID.randomUUID();
			
			// Long.toHexString drops leading zeros, so each half of the UUID is padded to 16
			// digits before the 32 hex digits are cut to 20.
			String uuidStart = Long.toHexString(newUUID.getMostSignificantBits());
			if (uuidStart.length() < 16) {
	            int bitToAppend = 16 - uuidStart.length();
	            for (int i = 0; i < bitToAppend; i++) {
	           		strID.append('0');
	            }
	        }
			strID.append(uuidStart);
			String uuidEnd = Long.toHexString(newUUID.getLeastSignificantBits());
			if (uuidEnd.length() < 16) {
	            int bitToAppend = 16 - uuidEnd.length();
	            for (int i = 0; i < bitToAppend; i++) {
	           		strID.append('0');
	            }
	        }
			strID.append(uuidEnd);
			
			strID.delete(20, strID.length());
			
			//生成当前时间12bytes
			StringBuilder longStartString = new StringBuilder(16);
			// Current milliseconds in hex, left-padded to 12 digits; the fixed width lets
			// timestamp-first IDs from different milliseconds compare as text in time order.
			String longStart = Long.toHexString(System.currentTimeMillis());
			if (longStart.length() < 12) {
	            int bitToAppend = 12 - longStart.length();
	            for (int i = 0; i < bitToAppend; i++) {
	            	longStartString.append('0');
	            }
	        }
			longStartString.append(longStart);			
			
			// Any mode other than ID_ATEND puts the timestamp first. The 32 digits then get dashes
			// at 8, 13, 18 and 23, each position counting earlier dashes, giving the 8-4-4-4-12
			// layout of a 36-character UUID string.
			if(idMode == ID_ATEND)
				strID.append(longStartString.substring(0,12));
			else
				strID.insert(0, longStartString.substring(0,12));
			
			strID.insert(8, '-');
			strID.insert(13, '-');
			strID.insert(18, '-');
			strID.insert(23, '-');
			newID = strID.toString();
		}

		return newID;
	}

	public static boolean isCheckCn(String value) {
		boolean flag;
		flag = false;
		if (value == null || "".equals(value))
			return flag;
		for (int i = 0; i < value.length(); i++)
			flag = flag || value.charAt(i) >= '\200';

		return flag;
	}

	public static boolean isNullOrEmpty(String checkString){
		// Whitespace-only text counts as empty, but the literal null only matches untrimmed, so "
		// null " gives false.
		if (checkString == null || "".equals(checkString.trim()) || "null".equals(checkString)) 
			return true;
		return false;
	}
	
	public static boolean isNumeric(String str) {
		boolean bRet = false;
		// Unlike isNumber, only the digits 0-9 pass; null makes length() throw and empty gives
		// false.
		int nLength = str.length();
		if (nLength == 0)
			return bRet;
		
		for (int i = 0; i < nLength ; i++) 
		{
			char c = str.charAt(i);
			if (c < '0' || c > '9')
				return bRet;
		}
		return true;
	}

	public static String ltrim(String sourceString, char replaceChar) {
		int tailPos = sourceString.length() - 1;
        int postion = 0;
    
        while ((postion <= tailPos) && (sourceString.charAt(postion) == replaceChar))
            postion++;
        
        if (postion != 0)
            sourceString = sourceString.substring(postion);
        return sourceString;
    }

	public static String mergeStr(String strA, String strB, String stringSplitChar){
		// mergeStr("a", "b", ",") gives a,b; an empty strA returns strB unchanged, null included.
		if(!TextUtils.isEmpty(strA)){
			if(TextUtils.isEmpty(strB))
				strB = strA;
			else
				strB = strA + stringSplitChar + strB;
		}
		return strB;
	}
	
	public static String rtrim(String sourceString, char replaceChar) {
        int tailPos = sourceString.length() - 1;
        int replaceStartPos = -1;
    
        // replaceStartPos ends at the first of the trailing matches, so rtrim("12300", '0') gives
        // 123.
        while ((tailPos > 0) && (replaceChar == sourceString.charAt(tailPos))) {
        	replaceStartPos = tailPos;
        	tailPos--;
        }
            
        if (replaceStartPos >= 0)
            sourceString = sourceString.substring(0, replaceStartPos);
        return sourceString;
    }

	public static JSONObject string2JSON(String SourceSt, String splitString) {
		JSONObject retObj = new JSONObject();

		try {
			// split takes a regular expression, so separators such as | or . need escaping. Each
			// key is the text before the first =, and the value everything after it: a=b=c gives
			// key a, value b=c. A repeated key keeps the last value.
			String[] splitValue = SourceSt.split(splitString);
			for (int i = 0; i < splitValue.length; i++) {
				String[] field = splitValue[i].split("=");
				retObj.put(field[0],
						splitValue[i].substring(field[0].length() + 1));
			}
		} catch (Exception e) {
			// A piece without = throws in substring and stops parsing, so the returned object
			// holds only the pairs before it; a null source gives an empty object.
			e.printStackTrace();
		}
		return retObj;
	}

	
    // characters accepted by isNumber
    static final String number = "0123456789.";;  
}
