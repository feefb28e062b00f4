/*
 * Runnable that reports each permission in a stored array as denied. It looks up the owner's
 * callbacks through PermissionRequester.getCallbacks on every loop pass, so an empty array makes
 * no calls.
 */
package app.permission;

class DeniedPermissionsNotifier implements Runnable {
    final PermissionRequester owner;
    final String[] deniedPermissions;

    DeniedPermissionsNotifier(PermissionRequester owner, String[] deniedPermissions) {
        this.owner = owner;
        this.deniedPermissions = deniedPermissions;
    }

    @Override
    public void run() {
        for (String permission : deniedPermissions) {
            PermissionRequester.getCallbacks(owner).onPermissionDenied(permission);
        }
    }
}
