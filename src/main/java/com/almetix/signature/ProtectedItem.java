/*
 * Records one signed field whose value differs from the local one: its field name, description,
 * the value stored in the signature and the local value it was compared with. parseSignature
 * builds these items, and verify copies the last three values into its result lists.
 */
package com.almetix.signature;

class ProtectedItem {
	private String fieldName;
	private String description;
	private String value;
	private String localValue;
	public ProtectedItem(String fieldName, String description, String value, String localValue) {
		super();
		this.fieldName = fieldName;
		this.description = description;
		this.value = value;
		this.localValue = localValue;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getLocalValue() {
		return localValue;
	}
	public void setLocalValue(String localValue) {
		this.localValue = localValue;
	}

	
	
}
