/*
 * Static string helpers: id generation with optional time ordering, splitting at the last
 * separator, an empty check, reading a stream to text, and masking part of a string.
 */
package com.ralderel.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtils2 {

    /**
     * Mode values for generateUuid; any value other than MODE_PLAIN or MODE_TIME_SUFFIX gives the
     * time-prefix layout.
     */
    public static int MODE_PLAIN = 0;
    public static int MODE_TIME_PREFIX = 1;
    public static int MODE_TIME_SUFFIX = 2;
    private static String EMAIL_REGEX = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+" +
            "(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
    private static Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

    public static String randomUuid(){
        return UUID.randomUUID().toString();
    }

    public static String substringAfter(String some, String separator){
        if(!isEmpty(some)){
            int p = some.lastIndexOf(separator);
            // A separator at index 0 is not split on, so ".jpg" is returned whole, while "a.b.c"
            // with "." gives "c".
            if(p > 0){
                some = some.substring(p + 1);
            }
        }
        return some;
    }

    public static String substringBefore(String some, String separator){
        if (!isEmpty(some)) {
            int p = some.lastIndexOf(separator);
            // Splitting at the last match keeps earlier separators: "a.b.c" with "." gives "a.b".
            if(p > 0){
                some = some.substring(0, p);
            }
        }
        return some;
    }

    public static boolean isEmpty(String some){
        // Whitespace counts as content, so "  " is not empty.
        return some == null || "".equals(some);
    }

    public static String generateUuid(int mode){
        String uuidString;
        if(mode == StringUtils2.MODE_PLAIN){
            UUID uuid = UUID.randomUUID();
            uuidString = uuid.toString();
        }else {
            StringBuilder temp = new StringBuilder(36);
            UUID uuid = UUID.randomUUID();
            String str = Long.toHexString(uuid.getMostSignificantBits());

            // Both halves of the random UUID are padded to 16 hex digits, giving 32, and then cut
            // to the first 20.
            if (str.length() < 16) {
                int separate = 16 - str.length();
                for (int i = 0; i < separate; i++) {
                    temp.append('0');
                }
            }
            temp.append(str);
            str = Long.toHexString(uuid.getLeastSignificantBits());

            if (str.length() < 16) {
                int separate = 16 - str.length();
                for (int i = 0; i < separate; i++) {
                    temp.append('0');
                }
            }
            temp.append(str);
            temp.delete(20, temp.length());

            StringBuilder prefix = new StringBuilder(16);

            str = Long.toHexString(System.currentTimeMillis());

            // The millisecond clock is written as zero-padded 12-digit hex so all ids share a
            // fixed width and time-prefixed ids sort by creation time as plain strings.
            if (str.length() < 12) {
                int separate = 12 - str.length();
                for (int i = 0; i < separate; i++) {
                    prefix.append('0');
                }
            }
            prefix.append(str);

            if(mode == StringUtils2.MODE_TIME_SUFFIX){
                temp.append(prefix.substring(0, 12));
            }else{
                // Twelve time digits plus 20 random digits make 32 hex characters in either mode.
                temp.insert(0, prefix.substring(0, 12));
            }
            // Hyphens at 8, 13, 18 and 23 give the usual 8-4-4-4-12 UUID layout, 36 characters in
            // all.
            temp.insert(8, '-');
            temp.insert(13, '-');
            temp.insert(18, '-');
            temp.insert(23, '-');

            uuidString = temp.toString();
        }
        return uuidString;
    }

    public static String readStream(InputStream stream, String charset) {
        String result = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // The stream is read to its end in 1 KB chunks and is not closed here.
            while ((len = stream.read(buffer, 0, 1024)) != -1) {
                baos.write(buffer, 0, len);
            }
            // An unknown charset throws an IOException subtype, so it also yields the empty
            // result.
            result = new String(baos.toByteArray(), charset);
        } catch (IOException e) {
        }
        return result;
    }

    public static String maskString(String some, int offset, int maskLength, char substitute){
        // An offset at or past the end returns the input unchanged.
        if(isEmpty(some) || offset >= some.length() ){ return some;}
        StringBuilder builder = new StringBuilder();
        int len = some.length();
        // A mask running past the end covers only what remains: "abcde" with offset 3 and length 5
        // gives "abc**".
        if(len < offset + maskLength){
            builder.append(some.substring(0, offset));
            for(int i = offset; i < len; i++){
                builder.append(substitute + "");
            }
        }else{
            builder.append(some.substring(0, offset));
            for(int i = 0; i < maskLength; i++){
                builder.append(substitute + "");
            }
            // The characters after the mask are kept: "abcdefgh" with offset 2 and length 3 gives
            // "ab***fgh".
            builder.append(some.substring(offset + maskLength));
        }
        return builder.toString();
    }
}
