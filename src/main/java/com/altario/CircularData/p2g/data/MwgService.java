package com.altario.CircularData.p2g.data;

import java.io.Serializable;

/**
 * A service offered by a store, by name and link.
 */
public class MwgService implements Serializable {
    private String name;
    private String uri;

    public MwgService() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
