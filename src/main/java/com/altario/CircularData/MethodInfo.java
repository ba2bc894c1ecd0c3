/*
 * Mutable holder for one method call: the class name, the target instance, the method name and the
 * argument array, with a getter and setter for each; it runs and checks nothing, so any field may
 * be null.
 */
package com.altario.CircularData;

public class MethodInfo {

    private String invokedMethodClassName;
    private Object invokedMethodClassInstance;
    private String invokedMethodName;
    /**
     * The array is stored and returned by reference, so changes made to it through the caller or a
     * reader show through in this holder.
     */
    private Object[] invokedMethodArgs;

    public MethodInfo(String invokedMethodClassName,
                      Object invokedMethodClassInstance, String invokedMethodName,
                      Object[] invokedMethodArgs) {
        super();
        this.invokedMethodClassName = invokedMethodClassName;
        this.invokedMethodClassInstance = invokedMethodClassInstance;
        this.invokedMethodName = invokedMethodName;
        this.invokedMethodArgs = invokedMethodArgs;
    }

    public String getInvokedMethodClassName() {
        return invokedMethodClassName;
    }

    public void setInvokedMethodClassName(String invokedMethodClassName) {
        this.invokedMethodClassName = invokedMethodClassName;
    }

    public Object getInvokedMethodClassInstance() {
        return invokedMethodClassInstance;
    }

    public void setInvokedMethodClassInstance(Object invokedMethodClassInstance) {
        this.invokedMethodClassInstance = invokedMethodClassInstance;
    }

    public String getInvokedMethodName() {
        return invokedMethodName;
    }

    public void setInvokedMethodName(String invokedMethodName) {
        this.invokedMethodName = invokedMethodName;
    }

    public Object[] getInvokedMethodArgs() {
        return invokedMethodArgs;
    }

    public void setInvokedMethodArgs(Object[] invokedMethodArgs) {
        this.invokedMethodArgs = invokedMethodArgs;
    }
}
