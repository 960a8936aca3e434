/*
 * Supplies Firebase App Check tokens backed by Play Integrity. Each getToken call asks the
 * IntegrityManager for an integrity token tied to the cloud project number and to the nonce then
 * held in NonceSingleton. It then wraps the raw token string in a CustomToken on the given
 * executor. The nonce should be set through NonceSingleton before App Check asks for a token.
 */
package com.melrinor.safetynet.playintegrity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckToken;

import java.util.concurrent.Executor;

public class CustomPlayIntegrityAppCheckProvider implements AppCheckProvider {
    private final IntegrityManager integrityManager;
    private final Executor executor;
    private final String projectNumber;

    public CustomPlayIntegrityAppCheckProvider(FirebaseApp firebaseApp, Executor executor) {
        // The project number comes from the Firebase options' GCM sender ID and stays a string
        // until a request is made.
        this(firebaseApp.getOptions().getGcmSenderId(),
                IntegrityManagerFactory.create(firebaseApp.getApplicationContext()),
                executor);
    }

    /**
     * Package-private so a caller in this package can pass its own IntegrityManager instead of one
     * built from the app context.
     */
    CustomPlayIntegrityAppCheckProvider(String projectNumber, IntegrityManager integrityManager, Executor executor) {
        this.projectNumber = projectNumber;
        this.integrityManager = integrityManager;
        this.executor = executor;
    }

    @Override
    public Task<AppCheckToken> getToken() {
        // Long.parseLong runs on every call, so a non-numeric project number throws
        // NumberFormatException here.
        return integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder()
                        .setCloudProjectNumber(Long.parseLong(projectNumber))
                        .setNonce(NonceSingleton.getInstance().getNonce())
                        .build())
                .onSuccessTask(executor,
                        integrityTokenResponse -> Tasks.forResult(new CustomToken(integrityTokenResponse.token()))
        );
    }
}
