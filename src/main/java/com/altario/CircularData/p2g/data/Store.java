/*
 * Holds the locator data of one store: ids for the chain, the store, its pseudo store and any
 * sister store, the address and phone, opening hours, distance and coordinates, two service lists
 * and two feature flags. equals and hashCode both use pseudostoreId and nothing else, so hash sets
 * and maps keep one entry for any number of Store objects sharing that id, whatever their other
 * fields hold.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store of the chain as the store locator gives it. Two stores are the same store when
 * their pseudo store ids match; the store list sync relies on that to find stores that are gone.
 */
public class Store implements Serializable {
    private String chainId;
    private String storeId;
    private String pseudostoreId;
    private String sisterStoreId;
    private String sisterStorePseudoId;
    private String name;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private String phone;
    private String hours;
    /**
     * These doubles default to 0.0, so a store never given a position reads as lying at 0,0 with
     * distance 0.
     */
    private double distance;
    private double latitude;
    private double longitude;
    /**
     * The two service lists differ in kind: mwgServices holds name and link objects, services
     * holds plain strings; both stay null until set.
     */
    private ArrayList<MwgService> mwgServices;
    private ArrayList<String> services;
    /**
     * Both flags default to false and are read through hasS2G and hasSisterStore rather than
     * through get or is methods.
     */
    private boolean hasS2G;
    private boolean hasSisterStore;

    public Store() {
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getPseudostoreId() {
        return pseudostoreId;
    }

    public void setPseudostoreId(String pseudostoreId) {
        this.pseudostoreId = pseudostoreId;
    }

    public String getSisterStoreId() {
        return sisterStoreId;
    }

    public void setSisterStoreId(String sisterStoreId) {
        this.sisterStoreId = sisterStoreId;
    }

    public String getSisterStorePseudoId() {
        return sisterStorePseudoId;
    }

    public void setSisterStorePseudoId(String sisterStorePseudoId) {
        this.sisterStorePseudoId = sisterStorePseudoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ArrayList<MwgService> getMwgServices() {
        return mwgServices;
    }

    public void setMwgServices(ArrayList<MwgService> mwgServices) {
        this.mwgServices = mwgServices;
    }

    public ArrayList<String> getServices() {
        return services;
    }

    public void setServices(ArrayList<String> services) {
        this.services = services;
    }

    public void setHasS2G(boolean hasS2G) {
        this.hasS2G = hasS2G;
    }

    public void setHasSisterStore(boolean hasSisterStore) {
        this.hasSisterStore = hasSisterStore;
    }

    public boolean hasS2G() {
        return hasS2G;
    }

    public boolean hasSisterStore() {
        return hasSisterStore;
    }

    /**
     * A null pseudostoreId hashes to 0 instead of throwing, so a store without that id can still
     * go into a hash collection.
     */
    @Override
    public int hashCode() {
        return pseudostoreId == null ? 0 : pseudostoreId.hashCode();
    }

    /**
     * A store whose pseudostoreId is null equals only itself, as the null check fails against any
     * other object; two stores both lacking the id are therefore unequal even though both hash to
     * 0. E.g. ids "12" and "12" match, while "12" and null do not.
     */
    @Override
    public boolean equals(Object that) {
        return this == that
                || that instanceof Store
                && pseudostoreId != null
                && pseudostoreId.equals(((Store) that).getPseudostoreId());
    }
}
