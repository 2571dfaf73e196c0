/*
 * Gson data holder for a badge record: numeric Achieved and BadgePK plus text Name and
 * Qualification. Each field carries @Expose, so it takes part when Gson requires that annotation.
 * JSON keys must match the field names exactly, case included.
 */
package com.dornera.mainSDK.data.models.network;

import com.google.gson.annotations.Expose;

public class CheckBadgesResponse {
    @Expose
    private int Achieved;

    @Expose
    private int BadgePK;

    @Expose
    private String Name;

    @Expose
    private String Qualification;

    public int getAchieved() {
        return Achieved;
    }

    public int getBadgePK() {
        return BadgePK;
    }

    public String getName() {
        return Name;
    }

    public String getQualification() {
        return Qualification;
    }

    public void setAchieved(int achieved) {
        Achieved = achieved;
    }

    public void setBadgePK(int badgePK) {
        BadgePK = badgePK;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setQualification(String qualification) {
        Qualification = qualification;
    }
}
