// Stand-in for the iftalab runtime-permission library's request callback (l7.c in the decompiled
// app): a() when every asked permission is granted, b() when one is denied.
package com.iftalab.runtimepermission.checker;

public interface PermissionCallback {
    void a();

    void b();
}
