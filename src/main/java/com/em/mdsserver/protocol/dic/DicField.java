package com.em.mdsserver.protocol.dic;

import com.em.mdsserver.protocol.codec.TypeCodec;

import java.util.HashMap;

/**
 * The most basic unit for messaging.
 */
public class DicField {


    /**
     * Coder & decoder.
     */
    private TypeCodec codec;
    /**
     * Number of decimal places of the value, zero until set. The dictionary loader sets it on
     * every field it builds.
     */
    private int decimalPlaces = 0;
    /**
     * The unit of the value.
     */
    private String unit;
    /**
     * the Class type of the value.
     */
    private String adaptType;
    /**
     * the index of message field.
     */
    private int index;
    /**
     * short name of this field.
     */
    private String name;
    /**
     * long description of this field.
     */
    private String desc;
    /**
     * Sub fields keyed by their index; empty for most fields.
     */
    private HashMap<Integer, DicField> subFields = new HashMap<Integer, DicField>();

    /**
     * Returns null when no sub field has this index.
     */
    public DicField getSubFiled(int subindex) {
        return subFields.get(subindex);
    }

    /**
     * Returns the live map, so changes made through it alter this field.
     */
    public HashMap<Integer, DicField> getSubFields() {
        return subFields;
    }

    /**
     * A second sub field under the same index replaces the first.
     */
    public void addsubField(int subindex, DicField field) {
        subFields.put(subindex, field);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public TypeCodec getCodec() {
        return codec;
    }

    public void setCodec(TypeCodec codec) {
        this.codec = codec;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public String getAdaptType() {
        return adaptType;
    }

    public void setAdaptType(String adaptType) {
        this.adaptType = adaptType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
