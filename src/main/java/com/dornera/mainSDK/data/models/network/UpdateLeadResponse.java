/*
 * Gson result holding a lead key and a success flag that stays true unless the JSON sets it to
 * false.
 */
package com.dornera.mainSDK.data.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateLeadResponse {
    @Expose
    private int MainLeadPK;

    @SerializedName("success")
    @Expose
    private boolean success = true;

    public int getMainLeadPK() {
        return MainLeadPK;
    }

    public boolean isSuccess() {
        return success;
    }
}
