/*
 * Model of a provider with name, text, contact and image strings, plus string-to-string maps of
 * vouchers and deals. It is Serializable so it can be put into an Intent or Bundle, and its
 * no-argument constructor lets a mapper fill it.
 */
package com.ellanor.home.lycee_v2.Models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Provider implements Serializable {
    public String name;
    public String logo;
    public String about;
    public String contact;
    public String backdrop;
    public String website;

    /**
     * Both maps start empty rather than null, so getVouchers returns an empty map when no vouchers
     * are set. The deals map has no getter and is reached only as a public field.
     */
    public Map<String , String> vouchers = new HashMap<>();
    public Map<String, String> deals = new HashMap<>();

    public Provider(){

    }

    /**
     * Sets the six strings and leaves both maps empty.
     */
    public Provider(String name,String about, String contact, String website,String logo, String backdrop) {
        this.name = name;
        this.about = about;
        this.contact = contact;
        this.website = website;
        this.logo = logo;
        this.backdrop = backdrop;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getAbout() {
        return about;
    }

    public String getContact() {
        return contact;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public String getWebsite() {
        return website;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Map<String, String> getVouchers() {
        return vouchers;
    }

}
