/*
 * Maps each content type to the text label that toString returns.
 */
package com.ralderel.dp.error;

public enum ContentType {
	WORD("Text"),
	PHOTO("Image"),//普通图片
	AUDIO("Audio"),
	VIDEO("Video"),
	VIDEO_PHONE("Video_Phone"),//视频对讲
	AUDIO_PHONE("Audio_Phone");//语音对讲
	
	private String label;

	ContentType(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	/**
	 * Matching is exact and case-sensitive, and only four labels are checked. For example, "Image"
	 * gives PHOTO, but "Video_Phone", "image" or null give null.
	 */
	public static ContentType fromString(String contentType_Str) {
		return WORD.toString().equals(contentType_Str)?WORD: 
    		VIDEO.toString().equals(contentType_Str)?VIDEO: 
        	PHOTO.toString().equals(contentType_Str)?PHOTO: 
        	AUDIO.toString().equals(contentType_Str)?AUDIO:
		null;
	}
}
