/*
 * Plain holder for one named field: its value, unit, linked code and a remark.
 */
package com.almetix.iapprevision_iwebrevision;

public class FieldData {
    //字段名名字
    private String name;
    //字段值
    private String value;
    //字段单位
    private String unit;
    //关联代码
    private String code;
    //简要
    private String remark;

    /**
     * All fields stay null until their setters are called.
     */
    public FieldData() {

    }

    /**
     * The remark is not part of this constructor. It stays null until setRemark is called.
     */
    public FieldData(String name, String value, String unit, String code) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.code = code;
    }


    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getCode() {
        return code;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
