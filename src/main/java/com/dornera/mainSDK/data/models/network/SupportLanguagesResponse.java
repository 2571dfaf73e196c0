/*
 * Gson data holder for one language entry: several name and code strings, an id and an active
 * flag. With no @SerializedName, each JSON key must match the Java field name exactly, case
 * included. Missing keys leave null, 0 or false.
 */
package com.dornera.mainSDK.data.models.network;

import com.google.gson.annotations.Expose;

public class SupportLanguagesResponse {

    @Expose
    private String LangName;

    @Expose
    private String DDLLangName;

    /**
     * Unlike the capitalised fields, this key is expected in lower case, as active rather than
     * Active.
     */
    @Expose
    private boolean active;

    @Expose
    private String CultureName;

    @Expose
    private String iOSCode;

    @Expose
    private String AndroidCode;

    @Expose
    private String Language1;

    @Expose
    private int id;

    public String getAndroidCode() {
        return AndroidCode;
    }

    public String getCultureName() {
        return CultureName;
    }

    public String getDDLLangName() {
        return DDLLangName;
    }

    public int getId() {
        return id;
    }

    public String getLangName() {
        return LangName;
    }

    public String getLanguage1() {
        return Language1;
    }

    /**
     * The getter and setter keep the field's lower-case i, as getiOSCode and setiOSCode.
     */
    public String getiOSCode() {
        return iOSCode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAndroidCode(String androidCode) {
        AndroidCode = androidCode;
    }

    public void setCultureName(String cultureName) {
        CultureName = cultureName;
    }

    public void setDDLLangName(String DDLLangName) {
        this.DDLLangName = DDLLangName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLangName(String langName) {
        this.LangName = langName;
    }

    public void setLanguage1(String language1) {
        Language1 = language1;
    }

    public void setiOSCode(String iOSCode) {
        this.iOSCode = iOSCode;
    }
}
