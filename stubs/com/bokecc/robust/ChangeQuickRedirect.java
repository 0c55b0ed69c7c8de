// Stand-in for the hot-patch runtime's patch hook (not served): no patch is ever loaded, so nothing implements it.
package com.bokecc.robust;

public interface ChangeQuickRedirect {
}
