/*
 * Holds one category's numeric id, basic name, display name and icon text, with a getter and
 * setter for each; CategorysAdapter puts the name and icon into a list row and hands the whole
 * object back when that row is tapped.
 */
package com.mivaro.islamicprayertimes.inc;

public class Categorys {

    int c_id;
   String basicName ,c_name ,c_icon;

    public Categorys(int c_id, String basicName, String c_name, String c_icon) {
        this.c_id = c_id;
        this.basicName = basicName;
        this.c_name = c_name;
        this.c_icon = c_icon;
    }

    public int getC_id() {
        return c_id;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public String getBasicName() {
        return basicName;
    }

    public void setBasicName(String basicName) {
        this.basicName = basicName;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public String getC_icon() {
        return c_icon;
    }

    public void setC_icon(String c_icon) {
        this.c_icon = c_icon;
    }
}
