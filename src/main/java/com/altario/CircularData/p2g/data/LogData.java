/*
 * Read-only log record: the constructor sets the message, line and method, and no setter exists.
 * The method StringBuffer is stored and returned as the same reference.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class LogData implements Serializable {
    private String message;
    private int line;
    private StringBuffer method;

    public LogData(String message, int line, StringBuffer method) {
        this.message = message;
        this.line = line;
        this.method = method;
    }

    public String getMessage() {
        return message;
    }

    public int getLine() {
        return line;
    }

    public StringBuffer getMethod() {
        return method;
    }
}
