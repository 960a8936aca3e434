/*
 * Declared without nullability annotations, so Kotlin sees platform types, and its Kotlin
 * implementation can return null for the barcode and the current account.
 */
package at.privatra.sdk.ui.features.provider;

import java.util.List;

import at.privatra.sdk.bluecodesdk.public_.models.BCUiPayableAccount;

/**
 * The cards the older UI pays with: the current barcode, whether it can pay, and the payable
 * accounts.
 */
public interface BCUiCardProvider {

    String getCurrentBarcode();

    boolean getCanPay();

    List<BCUiPayableAccount> getPayableAccounts();

    BCUiPayableAccount getCurrentPayableAccount();
}
