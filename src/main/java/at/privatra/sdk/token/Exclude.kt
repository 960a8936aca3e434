/*
 * Marks fields; runtime retention keeps the mark visible to reflection.
 */
package at.privatra.sdk.token

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Exclude
