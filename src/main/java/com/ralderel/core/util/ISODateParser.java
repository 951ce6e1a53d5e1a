/*
 * Converts between Date and ISO 8601 text with second precision and a numeric UTC offset, by
 * rewriting the offset into the GMT-prefixed form that SimpleDateFormat's z pattern reads, and the
 * UTC zone name it writes into +00:00.
 */
package com.ralderel.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ISODateParser   

{   
     /*
     * ISO 8601 Date Time Format
     * yyyy-MM-dd'T'HH:mm:ssz
     *  Example:
     *   	 	2011-12-22T15:59:00+08:00
	 *		 	2011-07-27T18:26:57+08:00
	 *		 	2011-08-10T18:22:31+08:00
     */
	public static Date fromStr(String isoDateStr) throws ParseException {
     		String fixedIso = isoDateStr;
     	   	DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"); 
     	   	if(fixedIso.endsWith("Z")){
     	   			fixedIso = fixedIso.substring(0,fixedIso.length()-1) + "GMT-00:00";
     	   	}else{
     	   			// The last six characters are taken as the offset, so
     	   			// 2011-12-22T15:59:00+08:00 becomes 2011-12-22T15:59:00GMT+08:00; input
     	   			// shorter than six characters makes substring throw.
     	   			int invertPos = fixedIso.length() - 6;
     	   			fixedIso = fixedIso.substring(0, invertPos) + "GMT" + fixedIso.substring(invertPos, fixedIso.length());
     	   	}
     	   	return df.parse(fixedIso);	 	   	
      } 

      public static String toStr(Date date) {
      		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
      		df.setTimeZone(TimeZone.getTimeZone("UTC"));
      		String output = df.format(date);
      		// Turns the trailing "UTC" zone name into "+00:00".
      		output = output.replaceAll("UTC","+00:00");
      		return output;
      }
}
