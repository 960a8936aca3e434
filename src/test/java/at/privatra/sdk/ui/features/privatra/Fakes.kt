package at.privatra.sdk.ui.features.privatra

import java.lang.reflect.Proxy

/**
 * A stand-in for an interface whose implementation is not in the build: records each method name
 * called into [calls] and answers from [answers] by method name (else null, false or 0).
 */
internal inline fun <reified T : Any> fake(calls: MutableList<String>, vararg answers: Pair<String, Any?>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        calls.add(method.name)
        answers.toMap()[method.name] ?: when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as T

/** An instance whose constructor never ran: for a parameter the code under test only hands on. */
internal inline fun <reified T : Any> unstarted(): T {
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    return unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, T::class.java) as T
}
