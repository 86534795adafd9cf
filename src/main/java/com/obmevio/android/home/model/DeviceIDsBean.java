/*
 * Collects device and advertising identifiers through setters and turns them into JSON with Gson
 * in toString, so the JSON keys are the field names, such as gps_adid and mac_md5. Fields never
 * set stay null, and Gson's default settings leave them out of the output.
 */
package com.obmevio.android.home.model;

import com.google.gson.Gson;

public class DeviceIDsBean {

    private String gps_adid;
    private String fire_adid;
    private String adid;
    private String mac;
    private String mac_md5;
    private String mac_sha1;

    public void setGps_adid(String gps_adid) {
        this.gps_adid = gps_adid;
    }

    public void setFire_adid(String fire_adid) {
        this.fire_adid = fire_adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMac_md5(String mac_md5) {
        this.mac_md5 = mac_md5;
    }

    public void setMac_sha1(String mac_sha1) {
        this.mac_sha1 = mac_sha1;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
