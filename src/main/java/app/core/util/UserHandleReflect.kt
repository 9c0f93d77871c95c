/*
 * Computes a uid for a user by calling a hidden UserHandle method through reflection, passing a
 * fixed app id.
 */
package app.core.util

import android.annotation.SuppressLint
import android.os.UserHandle

@SuppressLint("PrivateApi")
object UserHandleReflect {
  // Hidden UserHandle.getUid(userId, appId), reached through reflection
  @JvmStatic
  fun uidForUser(userId: Int): Int {
    val getUid = UserHandle::class.java.getMethod("getUid", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
    return getUid.invoke(null, userId, 9997) as Int
  }
}
