/*
 * Plain holder for one displayed line: id, text and the side marker that VoiceAdapter reads.
 */
package com.quaralia.app.widget.voice.bean;

public class VoiceModel {
	public String id;
	public String str;
	public String type;
}
