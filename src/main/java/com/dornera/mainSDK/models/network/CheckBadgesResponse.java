/*
 * Gson model for one badge record, holding a name, a qualification text, an integer Achieved value
 * and a BadgePK key, each with plain getters and setters and no validation.
 */
package com.dornera.mainSDK.models.network;

import com.google.gson.annotations.Expose;

public class CheckBadgesResponse {
    /**
     * There is no SerializedName, so under Gson's default naming the JSON key is the field name
     * exactly, capital letters included.
     */
    @Expose
    private String Name;
    @Expose
    private String Qualification;
    @Expose
    private int Achieved;

    @Expose
    private int BadgePK;

    public int getBadgePK() {
        return BadgePK;
    }

    public void setBadgePK(int badgePK) {
        BadgePK = badgePK;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getQualification() {
        return Qualification;
    }

    public void setQualification(String qualification) {
        Qualification = qualification;
    }

    public int getAchieved() {
        return Achieved;
    }

    public void setAchieved(int achieved) {
        Achieved = achieved;
    }
}
