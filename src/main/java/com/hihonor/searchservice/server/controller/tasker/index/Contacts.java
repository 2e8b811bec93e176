/*
 * Mutable holder that gathers one contact's fields while rows are read. Scalar attributes are kept
 * through setters. Repeated values such as nicknames, addresses, emails, websites, messaging
 * handles, raw contact ids and phone entries are collected in lists. Each add method checks the
 * existing list first, so a value fed from several rows is stored once.
 */
package com.hihonor.searchservice.server.controller.tasker.index;

import java.util.ArrayList;
import java.util.List;

public class Contacts {
    private String name;
    private String company;
    private String job;
    /**
     * The list fields start empty and are never reassigned, so their getters never return null.
     */
    private List<String> nickName = new ArrayList<>();
    private String note;
    private List<String> address = new ArrayList<>();
    private List<String> websites = new ArrayList<>();
    private List<String> ims = new ArrayList<>();
    private List<String> emails = new ArrayList<>();
    /**
     * Set at construction but can be replaced later through setContactId.
     */
    private int contactId;
    private List<Integer> rawContactId = new ArrayList<>();
    private String iconUrl;
    private String iconData;
    private String lookup;
    private String group;
    private String displayName;
    private List<PhoneType> phoneTypes = new ArrayList<>();

    public Contacts(int contactId) {
        this.contactId = contactId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setContactId(int id) {
        this.contactId = id;
    }

    public void addPhoneType(PhoneType phone) {
        // Linear scan over existing entries; a new entry is dropped only when both number and type
        // equal an existing one, e.g. 123 as mobile and then 123 as work keeps both.
        for (PhoneType phoneType : phoneTypes) {
            // 将phone相同类型的数据去重
            if (phoneType.getPhone().equals(phone.getPhone())
                    && phoneType.getPhoneType().equals(phone.getPhoneType())) {
                return;
            }
        }
        this.phoneTypes.add(phone);
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setLookup(String lookup) {
        this.lookup = lookup;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void addNickName(String nickName) {
        // contains compares with equals, so duplicates are found by value; each add costs one scan
        // of the list.
        if (!this.nickName.contains(nickName)) {
            this.nickName.add(nickName);
        }
    }

    public void addRawContactId(int rawContactId) {
        // The int is boxed, and Integer.equals compares values, so a repeated raw contact id is
        // ignored.
        if (!this.rawContactId.contains(rawContactId)) {
            this.rawContactId.add(rawContactId);
        }
    }

    public void addAddress(String address) {
        if (!this.address.contains(address)) {
            this.address.add(address);
        }
    }

    public void addWebsite(String websites) {
        if (!this.websites.contains(websites)) {
            this.websites.add(websites);
        }
    }

    public void addIms(String im) {
        if (!this.ims.contains(im)) {
            this.ims.add(im);
        }
    }

    public void addEmails(String email) {
        if (!this.emails.contains(email)) {
            this.emails.add(email);
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setIconData(String iconData) {
        this.iconData = iconData;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getJob() {
        return job;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this object; the other
     * list getters behave the same way.
     */
    public List<String> getNickName() {
        return nickName;
    }

    public String getNote() {
        return note;
    }

    public List<String> getAddress() {
        return address;
    }

    public List<String> getWebsites() {
        return websites;
    }

    public List<String> getIms() {
        return ims;
    }

    public List<String> getEmails() {
        return emails;
    }

    public int getContactId() {
        return contactId;
    }

    public List<Integer> getRawContactId() {
        return rawContactId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconData() {
        return iconData;
    }

    public String getLookup() {
        return lookup;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Returns the internal list of deduplicated phone entries in the order they were added.
     */
    public List<PhoneType> getPhoneType() {
        return phoneTypes;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Pair of a number and its type label; addPhoneType compares both fields to detect duplicates.
     */
    public static class PhoneType {
        String phone;
        String phoneType;

        public String getPhone() {
            return phone;
        }

        public void setPhone(final String phone) {
            this.phone = phone;
        }

        public String getPhoneType() {
            return phoneType;
        }

        public void setPhoneType(final String phoneType) {
            this.phoneType = phoneType;
        }

        public PhoneType(String phone, String phoneType) {
            this.phone = phone;
            this.phoneType = phoneType;
        }
    }
}
