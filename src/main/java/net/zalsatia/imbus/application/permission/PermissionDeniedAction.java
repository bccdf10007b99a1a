package net.zalsatia.imbus.application.permission;

/**
 * What to offer the user after a permission request is denied.
 */
public enum PermissionDeniedAction {
    /**
     * Allow the user to accept the permission.
     */
    ALLOW,

    /**
     * Show the application settings where the user can accept the permission.
     */
    APPLICATION_SETTINGS
}
