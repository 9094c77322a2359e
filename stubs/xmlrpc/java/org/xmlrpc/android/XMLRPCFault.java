// Stand-in for android-xmlrpc's org.xmlrpc.android.XMLRPCFault (the library is on no registry):
// a fault answer, its message and code. Only the members this project calls.
package org.xmlrpc.android;

public class XMLRPCFault extends Exception {
    private final String faultString;
    private final int faultCode;

    public XMLRPCFault(String faultString, int faultCode) {
        super("XMLRPC Fault: " + faultString + " [code " + faultCode + "]");
        this.faultString = faultString;
        this.faultCode = faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    public int getFaultCode() {
        return faultCode;
    }
}
