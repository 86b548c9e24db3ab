// Stand-in for EasyPermissions (pub.devrel.easypermissions): Central serves only 3.0.0, which takes
// AndroidX fragments. Checks and requests the real runtime permissions.
package pub.devrel.easypermissions

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

/** Marks the method to run again once every permission of requestCode is granted. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class AfterPermissionGranted(val value: Int)

object EasyPermissions {
    fun hasPermissions(context: Context, vararg perms: String): Boolean = perms.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions(host: Fragment, rationale: String, requestCode: Int, vararg perms: String) {
        // The rationale is ignored here; EasyPermissions first shows it in a dialog when one is
        // due.
        host.requestPermissions(perms, requestCode)
    }

    /** When every permission of the result is granted, runs each receiver's methods marked with requestCode. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, vararg receivers: Any) {
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        receivers.forEach { receiver ->
            generateSequence<Class<*>>(receiver.javaClass) { it.superclass }.flatMap { it.declaredMethods.asSequence() }
                    .filter { it.getAnnotation(AfterPermissionGranted::class.java)?.value == requestCode }
                    .forEach { it.isAccessible = true; it.invoke(receiver) }
        }
    }
}
