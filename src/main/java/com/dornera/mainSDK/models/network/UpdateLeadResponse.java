/*
 * Gson model for a lead update reply, read through getters only, as it has no setters.
 */
package com.dornera.mainSDK.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateLeadResponse {
    @Expose
    @SerializedName("success")
    private boolean success = true;
    @Expose
    private int MainLeadPK;

    public int getMainLeadPK() {
        return MainLeadPK;
    }

    public boolean isSuccess() {
        return success;
    }
}
