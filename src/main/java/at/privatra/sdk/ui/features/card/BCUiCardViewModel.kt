/*
 * Turns each card header from CardRepository into a CardHeaderViewModel and keeps the latest one
 * in a BehaviorRelay, so a fragment that subscribes later still receives it. The repository
 * subscription ends in onCleared.
 */
package at.privatra.sdk.ui.features.card

import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderViewModel
import at.privatra.sdk.ui.utils.rx.Nullable

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable

internal class BCUiCardViewModel(cardRepository: CardRepository) : ViewModel() {
    private val disposables: CompositeDisposable = CompositeDisposable()
    val cardHeaderViewModel = BehaviorRelay.create<CardHeaderViewModel>()

    init {
        disposables.add(cardRepository.currentCardHeader.map { toCardHeaderViewModel(it) }.subscribe(cardHeaderViewModel))
    }

    private fun toCardHeaderViewModel(cardHeaderDataModel: Nullable<*>): CardHeaderViewModel {
        // A null value yields a header view model built from null. A value of any other type fails
        // the cast.
        val cardHeaderModel = cardHeaderDataModel.value as CardHeaderModel?
        return CardHeaderViewModel(cardHeaderModel)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
