package com.zenvotix.rawady.zenvotix.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import y9.c_2;

@Keep
public class PhotoInfo implements Serializable {

    @c_2("orgName")
    public String orgName;
    @c_2("thumbData")
    public String thumbData;
    @c_2("uploaded")
    public boolean uploaded;

}
