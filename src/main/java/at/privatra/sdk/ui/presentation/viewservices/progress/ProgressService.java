/*
 * Exposes two relays for the progress dialog. The BehaviorRelay keeps the last visibility and
 * hands it to each new subscriber; the PublishRelay passes request objects only to current
 * subscribers.
 */
package at.privatra.sdk.ui.presentation.viewservices.progress;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;

import io.reactivex.disposables.Disposable;

/**
 * Shows the progress dialog while requests are pending: forceProgress counts them up and down,
 * progressVisible shows or hides it directly. (Java, as callers use the property form and the
 * implementation the getter.)
 */
public interface ProgressService extends Disposable {

    /**
     * Counted: each true needs a matching false, so after two trues and one false the dialog still
     * shows.
     */
    void forceProgress(boolean isVisible);

    BehaviorRelay<Boolean> getProgressVisible();

    /**
     * Takes requests to run under the progress (a ResetSdkRequest) and their in-progress states,
     * which show it.
     */
    PublishRelay<Object> getRequestProgress();
}
