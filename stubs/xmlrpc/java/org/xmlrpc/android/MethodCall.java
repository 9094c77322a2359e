// Stand-in for android-xmlrpc's org.xmlrpc.android.MethodCall (the library is on no registry):
// a decoded call, its method name and parameters. Only the members this project calls.
package org.xmlrpc.android;

import java.util.ArrayList;
import java.util.List;

public class MethodCall {
    private final String methodName;
    private final List<Object> params;

    public MethodCall(String methodName, List<Object> params) {
        this.methodName = methodName;
        this.params = params != null ? params : new ArrayList<>();
    }

    public String getMethodName() {
        return methodName;
    }

    public List<Object> getParams() {
        return params;
    }
}
