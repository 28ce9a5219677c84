/*
 * Declares callback contracts between presenters and views: camera-permission requests keyed by an
 * integer flag, and GPS checks and fused location updates whose passData string also reaches the
 * view in onLocationResult.
 */
package tw.com.valrolin.tpech.utility.presenter

class GeneralContract {

    interface PermissionView {

        fun permissionGranted(flag: Int)

    }

    interface Permission {

        fun requestCameraPermission(flag: Int)

        fun doAction(flag: Int)

        fun showPermissionDialog(flag: Int)

    }

    interface Location {


        fun checkGPS(passData:String)

        fun requestLocationUpdate()

        fun getFusedLocation(passData:String)

        fun stopFusedLocation()

        fun checkLocationPermission(): Boolean

    }

    interface View {

        fun permissionGranted()

        fun goLocationSetting()

        fun onLocationResult(location: android.location.Location,passData:String)

    }

}
