/*
 * Holds one postal address: id, first and last name, up to three street lines, city, region,
 * country code, postal code, two phone numbers each with a mobile flag, and instructions. All
 * values are strings except the two mobile flags, and each setter stores its value as given with
 * no checks or formatting. Being Serializable, an address can be written and read back whole
 * through Java serialization.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * Postal address of the address book, also used for delivery and billing at checkout.
 */
public class Address implements Serializable {
    /**
     * The id is a String and stays null until set, so code must not assume that every Address has
     * one.
     */
    private String id;
    private String firstName;
    private String lastName;
    /**
     * The street lines are three separate fields rather than a list; any line never set stays null
     * rather than empty.
     */
    private String street1;
    private String street2;
    private String street3;
    private String city;
    /**
     * Region and country code are free text; nothing here checks them against a list of codes.
     */
    private String region;
    private String countryCode;
    private String postalCode;
    private String phone1;
    /**
     * Each phone has its own mobile flag, defaulting to false, so a number set without its flag
     * reads as not mobile.
     */
    private boolean phone1Mobile;
    private String phone2;
    private boolean phone2Mobile;
    private String instructions;

    public Address() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getStreet3() {
        return street3;
    }

    public void setStreet3(String street3) {
        this.street3 = street3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public boolean isPhone1Mobile() {
        return phone1Mobile;
    }

    public void setPhone1Mobile(boolean phone1Mobile) {
        this.phone1Mobile = phone1Mobile;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public boolean isPhone2Mobile() {
        return phone2Mobile;
    }

    public void setPhone2Mobile(boolean phone2Mobile) {
        this.phone2Mobile = phone2Mobile;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }
}
