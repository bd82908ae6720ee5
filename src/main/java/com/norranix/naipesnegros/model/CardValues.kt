/*
 * Scores a three-card hand from fixed lookup tables keyed by strings such as "0_07". getPair picks
 * the cards that count: two that share a "kind" when there are any, otherwise the single card with
 * the highest pair value. getPairValue then sums the pair values of the picked cards, with
 * negatives counted as zero, and adds 20 when two cards were picked. CARDS is a separate table
 * that neither method reads.
 */
package com.norranix.naipesnegros.model

object CardValues {
    /**
     * Maps each key to a number from 1 to 14, and numbers repeat across keys: "0_02" and "1_02"
     * both give 6, while "0_01", "1_01" and "2_01" give 2, 7 and 1.
     */
    val CARDS = mapOf(
        "0_01" to 2,
        "0_02" to 6,
        "0_03" to 5,
        "0_04" to 14,
        "0_05" to 13,
        "0_06" to 12,
        "0_07" to 11,
        "0_10" to 10,
        "0_11" to 9,
        "0_12" to 8,
        "1_01" to 7,
        "1_02" to 6,
        "1_03" to 5,
        "1_04" to 14,
        "1_05" to 13,
        "1_06" to 12,
        "1_07" to 11,
        "1_10" to 10,
        "1_11" to 9,
        "1_12" to 8,
        "2_01" to 1,
        "2_02" to 6,
        "2_03" to 5,
        "2_04" to 14,
        "2_05" to 13,
        "2_06" to 12,
        "2_07" to 3,
        "2_10" to 10,
        "2_11" to 9,
        "2_12" to 8,
        "3_01" to 7,
        "3_02" to 6,
        "3_03" to 5,
        "3_04" to 14,
        "3_05" to 13,
        "3_06" to 12,
        "3_07" to 4,
        "3_10" to 10,
        "3_11" to 9,
        "3_12" to 8
    )

    /**
     * Each key's "kind" equals the digit before its underscore. "pair_value" runs 1 to 7 for
     * suffixes 01 to 07 and is -3, -2 or -1 for 10, 11 and 12, so those three still rank against
     * each other in getPair but score zero in getPairValue.
     */
    val CARD_PAIR_VALUES = mapOf(
        "0_01" to mapOf("kind" to 0, "pair_value" to 1),
        "0_02" to mapOf("kind" to 0, "pair_value" to 2),
        "0_03" to mapOf("kind" to 0, "pair_value" to 3),
        "0_04" to mapOf("kind" to 0, "pair_value" to 4),
        "0_05" to mapOf("kind" to 0, "pair_value" to 5),
        "0_06" to mapOf("kind" to 0, "pair_value" to 6),
        "0_07" to mapOf("kind" to 0, "pair_value" to 7),
        "0_10" to mapOf("kind" to 0, "pair_value" to -3),
        "0_11" to mapOf("kind" to 0, "pair_value" to -2),
        "0_12" to mapOf("kind" to 0, "pair_value" to -1),
        "1_01" to mapOf("kind" to 1, "pair_value" to 1),
        "1_02" to mapOf("kind" to 1, "pair_value" to 2),
        "1_03" to mapOf("kind" to 1, "pair_value" to 3),
        "1_04" to mapOf("kind" to 1, "pair_value" to 4),
        "1_05" to mapOf("kind" to 1, "pair_value" to 5),
        "1_06" to mapOf("kind" to 1, "pair_value" to 6),
        "1_07" to mapOf("kind" to 1, "pair_value" to 7),
        "1_10" to mapOf("kind" to 1, "pair_value" to -3),
        "1_11" to mapOf("kind" to 1, "pair_value" to -2),
        "1_12" to mapOf("kind" to 1, "pair_value" to -1),
        "2_01" to mapOf("kind" to 2, "pair_value" to 1),
        "2_02" to mapOf("kind" to 2, "pair_value" to 2),
        "2_03" to mapOf("kind" to 2, "pair_value" to 3),
        "2_04" to mapOf("kind" to 2, "pair_value" to 4),
        "2_05" to mapOf("kind" to 2, "pair_value" to 5),
        "2_06" to mapOf("kind" to 2, "pair_value" to 6),
        "2_07" to mapOf("kind" to 2, "pair_value" to 7),
        "2_10" to mapOf("kind" to 2, "pair_value" to -3),
        "2_11" to mapOf("kind" to 2, "pair_value" to -2),
        "2_12" to mapOf("kind" to 2, "pair_value" to -1),
        "3_01" to mapOf("kind" to 3, "pair_value" to 1),
        "3_02" to mapOf("kind" to 3, "pair_value" to 2),
        "3_03" to mapOf("kind" to 3, "pair_value" to 3),
        "3_04" to mapOf("kind" to 3, "pair_value" to 4),
        "3_05" to mapOf("kind" to 3, "pair_value" to 5),
        "3_06" to mapOf("kind" to 3, "pair_value" to 6),
        "3_07" to mapOf("kind" to 3, "pair_value" to 7),
        "3_10" to mapOf("kind" to 3, "pair_value" to -3),
        "3_11" to mapOf("kind" to 3, "pair_value" to -2),
        "3_12" to mapOf("kind" to 3, "pair_value" to -1)
    )

    /**
     * Clamps negative pair values to zero, so cards with suffix 10, 11 or 12 add nothing to a sum.
     */
    private fun getSingleValue(value: Int) = if (value < 0) 0 else value

    /**
     * For "0_07", "0_06", "1_03", getPair returns the first two cards, and 7 + 6 + 20 gives 33.
     * For "0_07", "1_12", "2_03" it returns only "0_07", which gives 7 with no bonus.
     */
    fun getPairValue(firstCard: String, secondCard: String, thirdCard: String): Int {
        val pair = getPair(firstCard, secondCard, thirdCard)
        return pair.map { card ->
            val pairValue = CARD_PAIR_VALUES[card]?.get("pair_value") ?: 0
            getSingleValue(pairValue)
        }.sum() + if (pair.size == 2) 20 else 0
    }

    /**
     * Looks each card up in CARD_PAIR_VALUES and treats a missing key's pair value as 0. A missing
     * key also has a null kind, and two nulls compare as equal here.
     */
    fun getPair(firstCard: String, secondCard: String, thirdCard: String): MutableList<String> {
        val firstCardValues = CARD_PAIR_VALUES[firstCard]
        val secondCardValues = CARD_PAIR_VALUES[secondCard]
        val thirdCardValues = CARD_PAIR_VALUES[thirdCard]

        val firstPairValue = firstCardValues?.get("pair_value") ?: 0
        val secondPairValue = secondCardValues?.get("pair_value") ?: 0
        val thirdPairValue = thirdCardValues?.get("pair_value") ?: 0

        // When all three cards share a kind, the highest raw pair value is kept along with the
        // higher of the other two. For "2_10" (-3), "2_05" (5), "2_04" (4), the maximum 5 matches
        // the second card, and since -3 is not greater than 4, the result is ["2_05", "2_04"].
        if (firstCardValues?.get("kind") == secondCardValues?.get("kind") &&
            secondCardValues?.get("kind") == thirdCardValues?.get("kind")
        ) {
            val maxValue = listOf(firstPairValue, secondPairValue, thirdPairValue).maxOrNull()

            if (maxValue == firstCardValues?.get("pair_value")) {
                // The comparison is strict, so when the second and third cards tie, the third card
                // is chosen.
                return if (secondPairValue > thirdPairValue) mutableListOf(
                    firstCard,
                    secondCard
                ) else mutableListOf(firstCard, thirdCard)
            }

            if (maxValue == secondCardValues?.get("pair_value")) {
                return if (firstPairValue > thirdPairValue) mutableListOf(
                    firstCard,
                    secondCard
                ) else mutableListOf(secondCard, thirdCard)
            }

            return if (firstPairValue > secondPairValue) mutableListOf(
                firstCard,
                thirdCard
            ) else mutableListOf(secondCard, thirdCard)
        } else if (firstCardValues?.get("kind") == secondCardValues?.get("kind")) {
            return mutableListOf(firstCard, secondCard)
        } else if (firstCardValues?.get("kind") == thirdCardValues?.get("kind")) {
            return mutableListOf(firstCard, thirdCard)
        } else if (secondCardValues?.get("kind") == thirdCardValues?.get("kind")) {
            return mutableListOf(secondCard, thirdCard)
        }

        // No two cards share a kind, so only the card with the highest raw pair value counts. A
        // tie goes to the first card, then to the second.
        val maxValue = listOf(firstPairValue, secondPairValue, thirdPairValue).maxOrNull()

        if (maxValue == firstCardValues?.get("pair_value")) {
            return mutableListOf(firstCard)
        } else if (maxValue == secondCardValues?.get("pair_value")) {
            return mutableListOf(secondCard)
        }

        return mutableListOf(thirdCard)
    }
}
