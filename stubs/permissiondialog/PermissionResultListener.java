// Stand-in for the permission dialog's result listener of the iftalab runtime-permission library
// (com.iftalab.runtimepermission), which no Maven registry serves; its helpers report to it.
package permissiondialog;

public interface PermissionResultListener {
    void onGranted();

    void onDenied();
}
