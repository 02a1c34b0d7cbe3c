/*
 * Channel entry read from the cached channel JSON. Two channels count as the same when their
 * fieldId matches.
 */
package com.dortanor.yuanqiutianxia.ui.news.entity;

public class Channel {

    private String fieldId;
    private String fieldName;
    private String channel;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public boolean equals(Object o) {
        // fieldName and channel are ignored here. fieldId must be non-null on this object, or
        // equals and hashCode throw NullPointerException.
        return o instanceof Channel && fieldId.equals(((Channel) o).fieldId);
    }

    @Override
    public int hashCode() {
        return fieldId.hashCode();
    }
}
