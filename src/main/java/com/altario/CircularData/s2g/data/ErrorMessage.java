package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * Error a service sends back: a code (authentication replies) or a text to show.
 */
public class ErrorMessage implements Serializable {
    private String code;
    private String text;

    public ErrorMessage() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
