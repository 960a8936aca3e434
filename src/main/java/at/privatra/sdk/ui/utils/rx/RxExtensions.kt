/*
 * These extensions subscribe an observable on the IO scheduler and deliver its elements one at a
 * time, in order, either on the IO scheduler or on the Android main thread. Each element goes to
 * an optional consumer and is dropped if the consumer is null. An error ends the stream and is
 * logged through Timber.
 */
package at.privatra.sdk.ui.utils.rx

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

//sequential (one element after one and order preserved)
fun <T : Any> Observable<T>.subscribeIO(onNext: Consumer<in T>?): Disposable =
    subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        .subscribe({ forwardNextIO(onNext, it) }, Throwable::logErrorIO)

/**
 * Being infix, this can be written as `source subscribeMain consumer`.
 */
infix fun <T : Any> Observable<T>.subscribeMain(onNext: Consumer<in T>?): Disposable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe({ forwardNextMain(onNext, it) }, Throwable::logErrorMain)

private fun <T> forwardNextIO(consumer: Consumer<in T>?, value: T) {
    consumer?.let { it.accept(value) }
}

private fun <T> forwardNextMain(consumer: Consumer<in T>?, value: T) {
    consumer?.let { it.accept(value) }
}

private fun Throwable.logErrorIO(): Unit {
    Timber.e(this)
}

private fun Throwable.logErrorMain(): Unit {
    Timber.e(this)
}
