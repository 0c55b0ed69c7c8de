// Stand-in for the hot-patch runtime's result (not served): isSupported tells whether a patch ran instead of the method.
package com.bokecc.robust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
