/*
 * Reorders a menu's card sections to follow a given card list, matching each section's uniqueId to
 * a card's contractId; the wallet section passes through unchanged.
 */
@file:JvmName("BCCardMenuKt")

package at.privatra.sdk.token

public fun BCCardMenu.sortByCards(sortedCards: List<BCCard>?): BCCardMenu {
   val order = sortedCards?.map { it.contractId }?.let { order ->
      order.withIndex()
         .associate { (index, element) -> element to index }
   }
   val sortedCardSection: List<BCCardMenuSection>? = if (sortedCards != null) {
      cardSection?.sortedWith(object : Comparator<BCCardMenuSection> {
         override fun compare(left: BCCardMenuSection, right: BCCardMenuSection): Int {
            // Unlisted sections get a null index, which compareValues sorts before listed ones.
            return compareValues(order?.get(left.uniqueId), order?.get(right.uniqueId))
         }
      })

   } else {
      null
   }

   return BCCardMenu(
      walletSection = this.walletSection,
      cardSection = sortedCardSection?.toMutableList() ?: this.cardSection
   )
}
