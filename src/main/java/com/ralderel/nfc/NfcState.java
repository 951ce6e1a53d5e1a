package com.ralderel.nfc;

/**
 * How NfcHelper treats a tag: not at all, by its NDEF text record, or by its UID.
 */
public class NfcState {

    public static final int STATE_NONE = 0;
    public static final int STATE_TEXT = 1;
    public static final int STATE_UID = 2;

    private int state = STATE_TEXT;

    public int getState() {
        return state;
    }
}
