/*
 * Mutable record of one timezone entry: a date number and GMT text, plus two ids, tzid and s_id.
 * Each constructor fills a larger set of fields, and any int it leaves out stays 0.
 * ResultAddressAdapter builds entries with the two-argument form from the fetched list and hands
 * them to the database.
 */
package com.mivaro.islamicprayertimes.inc;

/**
 * we use this class to catch timezone items
 */
public class TimeZoneUtil {

    int tzid;
    int tzdate;
    String tzgmt;
    int s_id;

    public TimeZoneUtil(int tzdate, String tzgmt) {
        this.tzdate = tzdate;
        this.tzgmt = tzgmt;
    }

    public TimeZoneUtil(int s_id, int tzdate, String tzgmt) {
        this.tzdate = tzdate;
        this.tzgmt = tzgmt;
        this.s_id = s_id;

    }

    /**
     * Parameter order is tzid, s_id, tzdate, tzgmt; s_id comes before tzdate here and in the
     * three-argument form.
     */
    public TimeZoneUtil(int tzid, int s_id, int tzdate, String tzgmt) {
        this.tzid = tzid;
        this.tzdate = tzdate;

        this.tzgmt = tzgmt;
        this.s_id = s_id;
    }

    public int getTzid() {
        return tzid;
    }

    public void setTzid(int tzid) {
        this.tzid = tzid;
    }

    public int getTzdate() {
        return tzdate;
    }

    public void setTzdate(int tzdate) {
        this.tzdate = tzdate;
    }

    public String getTzgmt() {
        return tzgmt;
    }

    public void setTzgmt(String tzgmt) {
        this.tzgmt = tzgmt;
    }


    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

}
