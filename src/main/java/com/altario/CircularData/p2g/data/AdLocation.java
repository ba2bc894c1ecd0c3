package com.altario.CircularData.p2g.data;

/**
 * Ad location: a named place in the app and the action the ad server gives it.
 */
public class AdLocation {
    private String name;
    private String action;

    public AdLocation() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
