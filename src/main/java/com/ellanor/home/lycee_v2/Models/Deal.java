/*
 * Model of a deal record, used with the Firebase database mapper and Serializable so it can travel
 * between components. Fields are public and named in snake_case to match record keys. The
 * no-argument constructor lets the mapper build an empty instance. The other constructor sets the
 * core content, and toMap builds the key-value map used for writes.
 */
package com.ellanor.home.lycee_v2.Models;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Deal implements Serializable{

    public String brief_description;
    public String full_description;
    public String category;
    public String provider;
    public String backdrop;
    public String card;
    public String deal_link;
    /**
     * Starts at 0 and is written by toMap with every other stored field.
     */
    public int count = 0;
    /**
     * Left out of toMap, so it is only set on the instance through setIs_popular or by the mapper.
     */
    public boolean is_popular;
    public int discount_price;
    public int original_price;
    public long end_date;
    public String category_key;
    public String deal_key;


    /**
     * Starts as an empty HashMap, which keeps the class Serializable. It is not included in toMap.
     */
    public Map<String, Boolean> users = new HashMap<>();

    public Deal(){

    }

    /**
     * Leaves backdrop, deal_link and category_key null and count at 0; those are filled through
     * the setters.
     */
    public Deal(String brief_description, String full_description,String card, long end_date, String provider,String deal_key, String category, int discount_price, int original_price) {
        this.brief_description = brief_description;
        this.full_description = full_description;
        this.card = card;
        this.end_date = end_date;
        this.provider = provider;
        this.deal_key = deal_key;
        this.discount_price = discount_price;
        this.category = category;
        this.original_price = original_price;
    }

    public void setCategory_key(String category_key) {
        this.category_key = category_key;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public String getBrief_description() {
        return brief_description;
    }

    public void setIs_popular(boolean is_popular) {
        this.is_popular = is_popular;
    }

    public boolean is_popular() {
        return is_popular;
    }

    public String getCategory_key() {
        return category_key;
    }

    public String getFull_description() {
        return full_description;
    }

    public int getDiscount_price() {
        return discount_price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public String getProvider() {
        return provider;
    }

    public String getDeal_key() {
        return deal_key;
    }

    public String getCard() {
        return card;
    }

    public String getCategory() {
        return category;
    }

    public long getEnd_date() {
        return end_date;
    }

    public String getDeal_link() {
        return deal_link;
    }

    public void setBrief_description(String brief_description) {
        this.brief_description = brief_description;
    }

    public void setFull_description(String full_description) {
        this.full_description = full_description;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }




    public void setCategory(String category) {
        this.category = category;
    }



    public void setDiscount_price(int discount_price) {
        this.discount_price = discount_price;
    }

    public void setDeal_link(String deal_link) {
        this.deal_link = deal_link;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("full_description", full_description);
        result.put("brief_description", brief_description);
        result.put("deal_link", deal_link);
        result.put("backdrop", backdrop);
        result.put("provider", provider);
        result.put("end_date", end_date);
        result.put("count", count);
        result.put("category", category);
        result.put("category_key", category_key);
        result.put("deal_key", deal_key);
        result.put("card", card);
        result.put("original_price",original_price);
        result.put("discount_price",discount_price);
        return result;
    }
}
