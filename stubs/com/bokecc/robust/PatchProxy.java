// Stand-in for the hot-patch runtime's dispatcher (not served): there are no patches, so every guarded
// method runs its own body.
package com.bokecc.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect,
            boolean isStatic, int methodNumber, Class[] paramTypes, Class returnType) {
        return new PatchProxyResult();
    }
}
