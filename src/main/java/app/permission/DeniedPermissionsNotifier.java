package app.permission;

class DeniedPermissionsNotifier implements Runnable {
    final PermissionRequester owner;
    final String[] deniedPermissions;

    DeniedPermissionsNotifier(PermissionRequester owner2, String[] deniedList) {
        this.owner = owner2;
        this.deniedPermissions = deniedList;
    }

    @Override
    public void run() {
        PermissionRequester owner2 = this.owner;
        String[] deniedList = this.deniedPermissions;
        // Each denied permission is reported separately, in array order; an empty array reports
        // nothing.
        for (String permission : deniedList) {
            PermissionRequester.getCallbacks(owner2).onPermissionDenied(permission);
        }
    }
}
