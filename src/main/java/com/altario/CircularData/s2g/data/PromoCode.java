package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * Promotion code field of the payment methods: its label, description and entered value.
 */
public class PromoCode implements Serializable {
    private String label;
    private String description;
    private String value;

    public PromoCode() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
