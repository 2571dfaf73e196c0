/*
 * Gson model exposing ProfilePK from an update reply, with no setter.
 */
package com.dornera.mainSDK.models.network;

import com.google.gson.annotations.Expose;

public class UpdateProfileResponse {
    @Expose
    private int ProfilePK;

    public int getProfilePK() {
        return ProfilePK;
    }
}
