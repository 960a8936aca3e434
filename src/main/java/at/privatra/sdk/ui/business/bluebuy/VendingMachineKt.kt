/*
 * Kotlin extensions that set both callbacks on a BCVendingMachine in one call, and that copy its
 * SSID, name, products and currency into a parcelable VendingMachine.
 */
@file:JvmName("VendingMachineKt")

package at.privatra.sdk.ui.business.bluebuy

import at.privatra.sdk.bluetooth.BCVendingMachine

internal fun BCVendingMachine.setCallbacks(connectionCallback: BCVendingMachine.BCVendingMachineConnectionCallback, productCallBack : BCVendingMachine.BCVendingMachineProductCallback) {
    this.connectionCallback = connectionCallback
    this.productCallback = productCallBack
}

internal fun BCVendingMachine.toVendingMachine() =  VendingMachine(
    id = SSID,
    title = name,
    products = products,
    currency = currency
)
