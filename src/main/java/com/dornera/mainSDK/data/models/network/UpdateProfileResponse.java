/*
 * Gson result holding only the ProfilePK number, which is 0 when absent.
 */
package com.dornera.mainSDK.data.models.network;

import com.google.gson.annotations.Expose;

public class UpdateProfileResponse {

    @Expose
    private int ProfilePK;


    public int getProfilePK() {
        return ProfilePK;
    }
}
