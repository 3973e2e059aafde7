/*
 * Holds one place match as plain strings with getters and setters; nothing is parsed or checked,
 * so coordinates stay text exactly as they were set, and fields never set keep their starting
 * values.
 */
package com.mivaro.islamicprayertimes.inc;

/**
 * One geocoding result: filled by LocationFragment, shown and saved by ResultAddressAdapter.
 * The time-zone string is set later, once the time-zone service has answered.
 */
public class ResultData {

    /**
     * Only a setter is shown for the place id; classes in this package can still read the field
     * directly, since it has package access.
     */
    String place_id;
    String formatted_address;
    String lat;
    String lng;
    /**
     * Country and city start as empty strings, so an unset one reads as "" rather than null; the
     * other fields start null.
     */
    String country = "";
    String countryCode;
    String city = "";
    /**
     * Stays null until setTimezoneString is called.
     */
    String timezoneString;

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTimezoneString() {
        return timezoneString;
    }

    public void setTimezoneString(String timezoneString) {
        this.timezoneString = timezoneString;
    }
}
