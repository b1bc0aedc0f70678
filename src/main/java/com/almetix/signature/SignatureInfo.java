/*
 * Holds the result of parsing one signature: a tampered flag and, when differences were found, the
 * list of items that differ. parseSignature sets only these two fields. The twenty-one text fields
 * with their accessors are independent string slots that stay null until set.
 */
package com.almetix.signature;

import java.util.List;

class SignatureInfo {
	
	private String text1;
	private String text2;
	private String text3;
	private String text4;
	private String text5;
	private String text6;
	private String text7;
	private String text8;
	private String text9;
	private String text10;
	private String text11;
	private String text12;
	private String text13;
	private String text14;
	private String text15;
	private String text16;
	private String text17;
	private String text18;
	private String text19;
	private String text20;
	private String text21;
	
	
	public String getText1() {
		return text1;
	}
	public void setText1(String text) {
		this.text1 = text;
	}
	public String getText2() {
		return text2;
	}
	public void setText2(String text) {
		this.text2 = text;
	}
	public String getText3() {
		return text3;
	}
	public void setText3(String text) {
		this.text3 = text;
	}
	public String getText4() {
		return text4;
	}
	public void setText4(String text) {
		this.text4 = text;
	}
	public String getText5() {
		return text5;
	}
	public void setText5(String text) {
		this.text5 = text;
	}
	public String getText6() {
		return text6;
	}
	public void setText6(String text) {
		this.text6 = text;
	}
	public String getText7() {
		return text7;
	}
	public void setText7(String text) {
		this.text7 = text;
	}
	public String getText8() {
		return text8;
	}
	public void setText8(String text) {
		this.text8 = text;
	}
	public String getText9() {
		return text9;
	}
	public void setText9(String text) {
		this.text9 = text;
	}
	public String getText10() {
		return text10;
	}
	public void setText10(String text) {
		this.text10 = text;
	}
	public String getText11() {
		return text11;
	}
	public void setText11(String text) {
		this.text11 = text;
	}
	public String getText12() {
		return text12;
	}
	public void setText12(String text) {
		this.text12 = text;
	}
	public String getText13() {
		return text13;
	}
	public void setText13(String text) {
		this.text13 = text;
	}
	public String getText14() {
		return text14;
	}
	public void setText14(String text) {
		this.text14 = text;
	}
	public String getText15() {
		return text15;
	}
	public void setText15(String text) {
		this.text15 = text;
	}
	public String getText16() {
		return text16;
	}
	public void setText16(String text) {
		this.text16 = text;
	}
	public String getText17() {
		return text17;
	}
	public void setText17(String text) {
		this.text17 = text;
	}
	public String getText18() {
		return text18;
	}
	public void setText18(String text) {
		this.text18 = text;
	}
	public String getText19() {
		return text19;
	}
	public void setText19(String text) {
		this.text19 = text;
	}
	public String getText20() {
		return text20;
	}
	public void setText20(String text) {
		this.text20 = text;
	}
	public String getText21() {
		return text21;
	}
	public void setText21(String text) {
		this.text21 = text;
	}

	/**
	 * Starts false; parseSignature sets it to true on any value mismatch and on any JSON parsing
	 * failure.
	 */
	private boolean tampered = false;
	/**
	 * Stays null when nothing differs or when parsing fails, so readers must check for null, as
	 * verify does.
	 */
	private List<ProtectedItem> items;
	public boolean isTampered() {
		return tampered;
	}
	public void setTampered(boolean tampered) {
		this.tampered = tampered;
	}
	public List<ProtectedItem> getItems() {
		return items;
	}
	public void setItems(List<ProtectedItem> items) {
		this.items = items;
	}

}
