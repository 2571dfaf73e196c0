/*
 * Gson model for one language entry: an id, several name and culture strings, an active flag and
 * separate iOS and Android codes. Every field has a plain getter and setter with no validation.
 */
package com.dornera.mainSDK.models.network;

import com.google.gson.annotations.Expose;

public class SupportLanguagesResponse {
    @Expose
    private int id;
    @Expose
    private String LangName;

    @Expose
    private String Language1;
    @Expose
    private String CultureName;

    @Expose
    private boolean active;
    @Expose
    private String DDLLangName;
    @Expose
    private String iOSCode;
    @Expose
    private String AndroidCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLangName() {
        return LangName;
    }

    public void setLangName(String langName) {
        LangName = langName;
    }

    public String getLanguage1() {
        return Language1;
    }

    public void setLanguage1(String language1) {
        Language1 = language1;
    }

    public String getCultureName() {
        return CultureName;
    }

    public void setCultureName(String cultureName) {
        CultureName = cultureName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDDLLangName() {
        return DDLLangName;
    }

    public void setDDLLangName(String ddlLangName) {
        DDLLangName = ddlLangName;
    }

    /**
     * The accessor names keep the field's lower-case i as-is.
     */
    public String getiOSCode() {
        return iOSCode;
    }

    public void setiOSCode(String iOSCode) {
        this.iOSCode = iOSCode;
    }

    public String getAndroidCode() {
        return AndroidCode;
    }

    public void setAndroidCode(String androidCode) {
        AndroidCode = androidCode;
    }
}
