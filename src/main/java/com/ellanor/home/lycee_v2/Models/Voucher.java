/*
 * Model of a voucher record, Serializable so CategoryVoucherFragment can pass it to
 * VoucherDetailActivity as an Intent extra. Public snake_case fields match the record's keys, and
 * the no-argument constructor lets the Firebase mapper fill them. After a read, the fragment sets
 * is_popular by matching voucher_key against HomeFragment's popular keys. toMap writes fifteen of
 * the fields, leaving out is_popular and users.
 */
package com.ellanor.home.lycee_v2.Models;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Voucher implements Serializable{

    public String full_description;
    public String brief_description;
    public String voucher_code;
    public String backdrop;
    public String provider;
    /**
     * Matched against HomeFragment.popularVoucherKeys to set is_popular after a read.
     */
    public String voucher_key;
    public boolean is_link;
    public String highlight_key;
    public String category;
    public String category_key;
    public int count = 0;
    /**
     * Derived on the client from voucher_key rather than stored by toMap.
     */
    public boolean is_popular;
    public long end_date;
    public boolean is_highlight;
    public String highlight_description;
    public String highlight_image;

    /**
     * Starts as an empty HashMap, which keeps the class Serializable for Intent extras. It is not
     * included in toMap.
     */
    public Map<String, Boolean> users = new HashMap<>();

    public Voucher(){

    }

    /**
     * The category argument goes into category, not category_key. voucher_key, category_key and
     * highlight_key stay null, count stays 0 and is_popular stays false until set separately.
     */
    public Voucher(String full_description, String brief_description, String voucher_code,String category, String backdrop,String provider, long end_date, boolean is_link, boolean is_highlight, String highlight_description, String highlight_image) {
        this.full_description = full_description;
        this.brief_description = brief_description;
        this.voucher_code = voucher_code;
        this.backdrop = backdrop;
        this.provider = provider;
        this.end_date = end_date;
        this.is_link = is_link;
        this.is_highlight = is_highlight;
        this.highlight_description = highlight_description;
        this.highlight_image = highlight_image;
        this.category = category;
    }

    public String getBrief_description() {
        return brief_description;
    }

    public String getProvider() {
        return provider;
    }

    public boolean is_popular() {
        return is_popular;
    }

    public void setIs_popular(boolean is_popular) {
        this.is_popular = is_popular;
    }

    public String getHighlight_description() {
        return highlight_description;
    }

    public String getHighlight_image() {
        return highlight_image;
    }

    public long getEnd_date() {
        return end_date;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public String getFull_description() {
        return full_description;
    }

    public String getCategory() {
        return category;
    }

    public String getVoucher_code() {
        return voucher_code;
    }

    public boolean is_highlight() {
        return is_highlight;
    }

    public boolean is_link() {
        return is_link;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public void setBrief_description(String brief_description) {
        this.brief_description = brief_description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFull_description(String full_description) {
        this.full_description = full_description;
    }

    public void setHighlight_description(String highlight_description) {
        this.highlight_description = highlight_description;
    }

    public void setHighlight_image(String highlight_image) {
        this.highlight_image = highlight_image;
    }

    public void setIs_highlight(boolean is_highlight) {
        this.is_highlight = is_highlight;
    }

    public void setIs_link(boolean is_link) {
        this.is_link = is_link;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setVoucher_code(String voucher_code) {
        this.voucher_code = voucher_code;
    }

    public String getCategory_key() {
        return category_key;
    }

    public String getHighlight_key() {
        return highlight_key;
    }

    /**
     * CategoryVoucherFragment reads this to decide whether to flag the voucher as popular.
     */
    public String getVoucher_key() {
        return voucher_key;
    }

    public void setVoucher_key(String voucher_key) {
        this.voucher_key = voucher_key;
    }

    public void setCategory_key(String category_key) {
        this.category_key = category_key;
    }

    public void setHighlight_key(String highlight_key) {
        this.highlight_key = highlight_key;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("full_description", full_description);
        result.put("brief_description", brief_description);
        result.put("voucher_code", voucher_code);
        result.put("backdrop", backdrop);
        result.put("provider", provider);
        result.put("end_date",end_date);
        result.put("is_link",is_link);
        result.put("is_highlight",is_highlight);
        result.put("highlight_description",highlight_description);
        result.put("highlight_image",highlight_image);
        result.put("count",count);
        result.put("category",category);
        result.put("category_key",category_key);
        result.put("highlight_key",highlight_key);
        result.put("voucher_key",voucher_key);
        return result;
    }
}
