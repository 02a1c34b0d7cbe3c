/*
 * Serializable holder for one set of user, merchant and organisation details. Every value is a
 * String with a plain getter and setter, and the class has no defaults, checks or derived values.
 * No setter touches any field but its own, so a field that is never set reads back as null. The
 * class declares no serialVersionUID, so Java derives one from the class shape, and adding,
 * removing or renaming a field changes the serialized form.
 */
package com.dortanor.yuanqiutianxia.entity;

import java.io.Serializable;

public class MediaUser implements Serializable {

    private String aidsheet;
    private String businesslicense;// 营业执照
    private String busname;// 商户名称
    /**
     * childfield, childfield1 and childfield2 are three separate fields, and nothing here keeps
     * them distinct or ordered.
     */
    private String childfield;// 主类
    private String childfield1;// 次类1
    private String childfield2;// 次类2
    /**
     * city, county, province and location are stored separately, and no link between them is
     * checked.
     */
    private String city;
    private String confirmation;
    private String contact;// 联系人
    private String county;
    private String email;
    private String emailup;
    private String field;// 商家类别
    /**
     * id and userid are two distinct fields, and setting one leaves the other unchanged, so a
     * caller must choose the right one.
     */
    private String id;
    private String identity;// 身份证号
    private String introduction;// 简介 | 个人简介
    /**
     * Each field whose name ends in up (emailup, introductionup, nicknameup, photoup) sits beside
     * its base field and is never copied to or from it here.
     */
    private String introductionup;
    /**
     * This is a String, not a boolean, and this class gives no meaning to its values.
     */
    private String isaudit;
    private String location;
    private String mediaaddress;
    private String mediapro;
    private String nickname;// 昵称
    private String nicknameup;
    private String operatorid;
    private String operatoridphoto;
    private String operatorname;
    /**
     * Dates such as operdate and registdate are kept as text, and no format is applied or checked.
     */
    private String operdate;
    private String orgcode;// 统一社会信用代码
    private String orglevel; // 认证类别
    private String orgname;// 机构名称
    private String phone;// 电话
    private String photo;// 头像
    private String photoup;
    private String province;
    private String userid;
    private String userlevel;
    private String usertype;
    private String watermark;
    private String webaddress; // 店铺信息：公司网址
    private String specialize;


    /**
     * The five fields from here on, like specialize above, have their accessors after the
     * alphabetical block, at the end of the class.
     */
    private String qualifications;   //商户认证类型
    private String qrcode;  //分享二维码
    private String regaudit; // 注册类型
    private String registdate; // 注册日期
    private String sflevel; //身份认证类型


    /**
     * Getters return the stored reference unchanged, which is null until the matching setter has
     * run.
     */
    public String getAidsheet() {
        return aidsheet;
    }

    public String getBusinesslicense() {
        return businesslicense;
    }

    public String getBusname() {
        return busname;
    }

    public String getChildfield() {
        return childfield;
    }

    public String getChildfield1() {
        return childfield1;
    }

    public String getChildfield2() {
        return childfield2;
    }

    public String getCity() {
        return city;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public String getContact() {
        return contact;
    }

    public String getCounty() {
        return county;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailup() {
        return emailup;
    }

    public String getField() {
        return field;
    }

    public String getId() {
        return id;
    }

    public String getIdentity() {
        return identity;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIntroductionup() {
        return introductionup;
    }

    public String getIsaudit() {
        return isaudit;
    }

    public String getLocation() {
        return location;
    }

    public String getMediaaddress() {
        return mediaaddress;
    }

    public String getMediapro() {
        return mediapro;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNicknameup() {
        return nicknameup;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public String getOperatoridphoto() {
        return operatoridphoto;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public String getOperdate() {
        return operdate;
    }

    public String getOrgcode() {
        return orgcode;
    }

    public String getOrglevel() {
        return orglevel;
    }

    public String getOrgname() {
        return orgname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotoup() {
        return photoup;
    }

    public String getProvince() {
        return province;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserlevel() {
        return userlevel;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getWatermark() {
        return watermark;
    }

    public String getWebaddress() {
        return webaddress;
    }

    /**
     * Setters store whatever they are given, null included, with no trimming or validation.
     */
    public void setAidsheet(String aidsheet) {
        this.aidsheet = aidsheet;
    }

    public void setBusinesslicense(String businesslicense) {
        this.businesslicense = businesslicense;
    }

    public void setBusname(String busname) {
        this.busname = busname;
    }

    public void setChildfield(String childfield) {
        this.childfield = childfield;
    }

    public void setChildfield1(String childfield1) {
        this.childfield1 = childfield1;
    }

    public void setChildfield2(String childfield2) {
        this.childfield2 = childfield2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConfirmation(String confirmation) {
        this.confirmation = confirmation;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailup(String emailup) {
        this.emailup = emailup;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIntroductionup(String introductionup) {
        this.introductionup = introductionup;
    }

    public void setIsaudit(String isaudit) {
        this.isaudit = isaudit;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMediaaddress(String mediaaddress) {
        this.mediaaddress = mediaaddress;
    }

    public void setMediapro(String mediapro) {
        this.mediapro = mediapro;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNicknameup(String nicknameup) {
        this.nicknameup = nicknameup;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public void setOperatoridphoto(String operatoridphoto) {
        this.operatoridphoto = operatoridphoto;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public void setOperdate(String operdate) {
        this.operdate = operdate;
    }

    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }

    public void setOrglevel(String orglevel) {
        this.orglevel = orglevel;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotoup(String photoup) {
        this.photoup = photoup;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUserlevel(String userlevel) {
        this.userlevel = userlevel;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public void setWebaddress(String webaddress) {
        this.webaddress = webaddress;
    }

    /**
     * From here on the getter and setter of each field appear in pairs rather than in alphabetical
     * blocks.
     */
    public String getSflevel() {
        return sflevel;
    }

    public void setSflevel(String sflevel) {
        this.sflevel = sflevel;
    }

    public String getQualifications() {
        return qualifications;
    }

    public void setQualifications(String qualifications) {
        this.qualifications = qualifications;
    }

    public String getRegaudit() {
        return regaudit;
    }

    public void setRegaudit(String regaudit) {
        this.regaudit = regaudit;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getRegistdate() {
        return registdate;
    }

    public void setRegistdate(String registdate) {
        this.registdate = registdate;
    }

    public String getSpecialize() {
        return specialize;
    }

    public void setSpecialize(String specialize) {
        this.specialize = specialize;
    }
}
