package com.ralderel.core.util;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Splits a text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * upper-case pinyin; each run of other characters becomes one token of its own (LATIN for ASCII,
 * else UNKNOWN) whose target is the source.
 */
public class HanziToPinyin {

	private static final HanziToPinyin sInstance = new HanziToPinyin();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder run = new StringBuilder();
		int runType = Token.LATIN;
		for (char c : input.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// a character with no reading stays in the run
			}
			int type = pinyins != null && pinyins.length > 0 ? Token.PINYIN : c < 128 ? Token.LATIN : Token.UNKNOWN;
			if (run.length() > 0 && type != runType) {
				tokens.add(new Token(runType, run.toString(), run.toString()));
				run.setLength(0);
			}
			if (type == Token.PINYIN) {
				tokens.add(new Token(type, String.valueOf(c), pinyins[0]));
			} else {
				run.append(c);
				runType = type;
			}
		}
		if (run.length() > 0)
			tokens.add(new Token(runType, run.toString(), run.toString()));
		return tokens;
	}
}
