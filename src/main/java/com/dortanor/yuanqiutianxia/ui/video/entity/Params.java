/*
 * Mutable holder of settings made of plain get/set pairs, with no checks or derived values. Its
 * five int fields start at 0 and its twelve string fields start at null until set. Any holder of
 * the instance can change any field at any time, so code that shares one object always sees the
 * latest write.
 */
package com.dortanor.yuanqiutianxia.ui.video.entity;

public class Params {

    private int notifyId;
    private int subStatus;
    private int showSub;
    /**
     * progress is an unbounded int, and nothing here clamps it to a range.
     */
    private int progress;
    private int type;
    private String userId;
    /**
     * Coordinates are stored as text, so no numeric parsing or range check happens here. A caller
     * that needs numbers must parse them and handle null.
     */
    private String longitude;
    private String latitude;
    /**
     * province, city and district are separate free strings, and no link between them is enforced.
     */
    private String province;
    private String city;
    private String district;
    private String preciseposition;
    private String videointroduction;
    /**
     * scale is a string too, so its format is whatever the setter was given.
     */
    private String scale;
    private String statusStr;
    /**
     * Both paths are stored as given; nothing here checks that the files exist.
     */
    private String coverPath;
    private String filePath;

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public int getShowSub() {
        return showSub;
    }

    public void setShowSub(int showSub) {
        this.showSub = showSub;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPreciseposition() {
        return preciseposition;
    }

    public void setPreciseposition(String preciseposition) {
        this.preciseposition = preciseposition;
    }

    public String getVideointroduction() {
        return videointroduction;
    }

    public void setVideointroduction(String videointroduction) {
        this.videointroduction = videointroduction;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
