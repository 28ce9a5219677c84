package tw.com.valrolin.tpech.utility;

/**
 * Outcome of PermissionActivity's permission request.
 */
public interface IPermission {
    void onPermissionGranted();

    void onPermissionDenied();
}
