/*
 * Holds app-wide text, contact and social-link strings as public fields, with a no-argument
 * constructor so a mapper can fill them by name.
 */
package com.ellanor.home.lycee_v2.Models;

public class Data {

    public String terms_and_conditions;
    public String about_text;
    public String telephone;
    public String email;

    public String facebook_link;
    public String facebook_page;

    public String instagram_link;
    public String instagram_handle;

    public String twitter_link;
    public String twitter_handle;

    public String app_link;
    public String privacy_policy;
    public String faq;

    public Data(){

    }
}
