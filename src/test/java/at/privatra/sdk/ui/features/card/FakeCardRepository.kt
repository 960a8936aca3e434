package at.privatra.sdk.ui.features.card

import at.privatra.sdk.ui.business.card.CardRepository
import java.lang.reflect.Proxy

/**
 * A CardRepository for the card screens' tests (the real one is not in this build): the members
 * named in [answers] return their value, every call is recorded by name, the others return null.
 */
internal class FakeCardRepository(private val answers: Map<String, Any>) {
    val calls = mutableListOf<Pair<String, List<Any?>>>()

    val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CardRepository::class.java)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            "toString" -> "FakeCardRepository"
            else -> answers[method.name].also { calls += method.name to (args?.toList() ?: emptyList()) }
        }
    } as CardRepository
}
