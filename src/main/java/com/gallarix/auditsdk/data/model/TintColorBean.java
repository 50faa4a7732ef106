/*
 * Serializable holder for a UI color theme and its record metadata, matching the sample JSON
 * above. Colors are strings, either #AARRGGBB or #RRGGBB as in the sample, and nothing here parses
 * or checks them. Each field has a plain getter and setter.
 */
package com.gallarix.auditsdk.data.model;

import java.io.Serializable;

//:{"primaryContent":"#ff268bd2","primaryBtnContent":"#ff268bd2",
// "primaryFont":"#ffffffff","primaryBtnFont":"#ffffffff","btnContent":"#fff2f2f2",
// "btnFont":"#ff333333","headerFont":"#ff0076c1","headerContent":"#ffffffff",
// "primaryDisabledBtnContent":"#bbe3d6","btnDisabledContent":"#d1d1d1",
// "primaryDisabledBtnFont":"#ffffff","btnDisabledFont":"#ffffff","id":10044,
// "name":"配置设置","deviceType":"android","status":0,
// "createdTime":1473298925000,"updatedBy":"null","updatedTime":1474869260000}

public class TintColorBean implements Serializable {
    /**
     * Color fields come in Content/Font pairs per element (primary, primary button, button,
     * header) plus disabled variants; in the sample, for example, btnContent is #fff2f2f2 and
     * btnFont is #ff333333.
     */
    private String primaryContent;
    private String primaryBtnContent;
    private String primaryFont;
    private String primaryBtnFont;
    private String btnContent;
    private String btnFont;
    private String headerFont;
    private String headerContent;
    /**
     * The disabled variants in the sample use six-digit colors with no alpha part, so readers of
     * these fields see both lengths.
     */
    private String primaryDisabledBtnContent;
    private String btnDisabledContent;
    private String primaryDisabledBtnFont;
    private String btnDisabledFont;
    /**
     * Record metadata follows the colors; id and status are int, holding 10044 and 0 in the
     * sample.
     */
    private int id;
    private String name;
    private String deviceType;
    private int status;
    /**
     * createdBy is absent from the sample, so parsing that payload leaves it null.
     */
    private String createdBy;
    /**
     * Times are long because values such as 1473298925000 exceed the int maximum of 2147483647.
     */
    private long createdTime;
    /**
     * The sample carries the text "null" here rather than a JSON null, so this field may hold that
     * literal string.
     */
    private String updatedBy;
    private long updatedTime;

    /**
     * Accessors are grouped alphabetically by field, not in declaration order, and store or return
     * values unchanged with no validation.
     */
    public void setBtnContent(String btnContent) {
        this.btnContent = btnContent;
    }

    public String getBtnContent() {
        return btnContent;
    }

    public void setBtnDisabledContent(String btnDisabledContent) {
        this.btnDisabledContent = btnDisabledContent;
    }

    public String getBtnDisabledContent() {
        return btnDisabledContent;
    }

    public void setBtnDisabledFont(String btnDisabledFont) {
        this.btnDisabledFont = btnDisabledFont;
    }

    public String getBtnDisabledFont() {
        return btnDisabledFont;
    }

    public void setBtnFont(String btnFont) {
        this.btnFont = btnFont;
    }

    public String getBtnFont() {
        return btnFont;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * createdTime and updatedTime accessors take and return long to match their fields.
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setHeaderContent(String headerContent) {
        this.headerContent = headerContent;
    }

    public String getHeaderContent() {
        return headerContent;
    }

    public void setHeaderFont(String headerFont) {
        this.headerFont = headerFont;
    }

    public String getHeaderFont() {
        return headerFont;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPrimaryBtnContent(String primaryBtnContent) {
        this.primaryBtnContent = primaryBtnContent;
    }

    public String getPrimaryBtnContent() {
        return primaryBtnContent;
    }

    public void setPrimaryBtnFont(String primaryBtnFont) {
        this.primaryBtnFont = primaryBtnFont;
    }

    public String getPrimaryBtnFont() {
        return primaryBtnFont;
    }

    public void setPrimaryContent(String primaryContent) {
        this.primaryContent = primaryContent;
    }

    public String getPrimaryContent() {
        return primaryContent;
    }

    public void setPrimaryDisabledBtnContent(String primaryDisabledBtnContent) {
        this.primaryDisabledBtnContent = primaryDisabledBtnContent;
    }

    public String getPrimaryDisabledBtnContent() {
        return primaryDisabledBtnContent;
    }

    public void setPrimaryDisabledBtnFont(String primaryDisabledBtnFont) {
        this.primaryDisabledBtnFont = primaryDisabledBtnFont;
    }

    public String getPrimaryDisabledBtnFont() {
        return primaryDisabledBtnFont;
    }

    public void setPrimaryFont(String primaryFont) {
        this.primaryFont = primaryFont;
    }

    public String getPrimaryFont() {
        return primaryFont;
    }

    /**
     * status is stored as given; the sample value 0 has no meaning defined in this class.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

}
