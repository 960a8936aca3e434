/*
 * Holds one mutable value that may be null, with data-class equality and copy.
 */
package at.privatra.sdk.ui.utils.rx

data class Nullable<T>(var value: T?)
