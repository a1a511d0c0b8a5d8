/*
 * A serializable record of one photo: its original name, its thumbnail data as a string, and
 * whether it was uploaded; the Gson keys match the field names.
 */
package com.zenvotix.rawady.zenvotix.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class PhotoInfo implements Serializable {

    @SerializedName("orgName")
    public String orgName;
    @SerializedName("thumbData")
    public String thumbData;
    @SerializedName("uploaded")
    public boolean uploaded;

}
