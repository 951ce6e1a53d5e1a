/*
 * Reads NFC tags through the device's default NfcAdapter and switches foreground dispatch on and
 * off, with both paths gated by the NfcState created in the constructor. readTagText returns the
 * tag id as 0x-prefixed hex in UID mode. Otherwise it returns the text of the first usable Text
 * record in the tag's cached NDEF message, or an empty string. The dispatch methods act only when
 * the state is not STATE_NONE and an enabled adapter exists; Android expects dispatch to be
 * enabled while the activity is resumed and disabled before it pauses.
 */
package com.ralderel.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;

import java.util.Arrays;

/**
 * Nfc操作帮助类
 */
public class NfcHelper {

    private NfcAdapter adapter;
    private NfcState state;

    public NfcHelper(Context parent) {
        // getDefaultAdapter gives null on devices without NFC, hence the adapter null checks
        // before the dispatch calls.
        adapter = NfcAdapter.getDefaultAdapter(parent);
        state = new NfcState();
    }

    //转换uid为hexstring，空数组返回null
    private static String bytesToHexString(byte[] src) {
        // Each byte becomes two lowercase hex digits after the prefix, e.g. bytes 0x04 and 0xA1
        // give 0x04a1.
        StringBuilder stringBuilder = new StringBuilder("0x");
        if (src == null || src.length <= 0)
            return null;

        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // The >>> shift and 0x0F mask keep just the high nibble, even though the byte is
            // sign-extended to int first.
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);

            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }

    //返回nfc Tag的内容
    public String readTagText(Intent intent, Context parent) {

        String action = intent.getAction();
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (tag == null){ return "";
        }else{
            //UID模式下直接返回卡号
            if(state.getState()==NfcState.STATE_UID) {
               return bytesToHexString(tag.getId());
            }
        }

        //读取Ndef中的文本记录
        if (Arrays.asList(tag.getTechList()).contains(Ndef.class.getName())) {
            Ndef ndefTag = Ndef.get(tag);
            if (ndefTag != null) {
                // The cached message is the one captured at discovery, so no tag I/O happens here.
                NdefMessage message = ndefTag.getCachedNdefMessage();
                if (message != null) {
                    for (NdefRecord record : message.getRecords()) {
                        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                                && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                            byte[] payload = record.getPayload();
                            if (payload == null || payload.length == 0) {
                                continue;
                            }
                            // Bit 7 of the status byte picks the encoding: clear means UTF-8, set
                            // means UTF-16.
                            String encoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
                            //状态字节的低6位为语言代码长度
                            int languageLength = payload[0] & 0x3F;
                            // A language length that runs past the payload would make the text
                            // start beyond its end, so that record is skipped.
                            if (languageLength + 1 > payload.length) {
                                continue;
                            }
                            try {
                                // Text follows the status byte and the language code: status 0x02
                                // with a 10-byte payload decodes bytes 3 to 9, which is 7 bytes. A
                                // decoding failure falls through to the next record.
                                return new String(payload, languageLength + 1,
                                        payload.length - languageLength - 1, encoding);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
        }
        return "";
    }

    public void reset() {
    }

    //启用 nfc
    public void enableForeground(Activity parent) {
         if (state.getState() != NfcState.STATE_NONE && adapter != null && adapter.isEnabled()) {
             // Discovered tags go to a broadcast for the action com.ralderel.action.nfcreceiver
             // rather than back to the activity, and the tech list limits dispatch to tags
             // supporting NfcA.
             PendingIntent pendingIntent=PendingIntent.getBroadcast(parent, 0, new Intent("com.ralderel.action.nfcreceiver"), 0);
             adapter.enableForegroundDispatch(parent, pendingIntent, null, new String[][]{{NfcA.class.getName()}});
         }
    }

    //禁用nfc
    public void disableForeground(Activity parent) {
        if (state.getState() != NfcState.STATE_NONE && adapter != null && adapter.isEnabled())
            adapter.disableForegroundDispatch(parent);
    }

}
