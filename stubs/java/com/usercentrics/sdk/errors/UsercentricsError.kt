// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk, not served): its error type.
package com.usercentrics.sdk.errors

class UsercentricsError(message: String) : Exception(message)
