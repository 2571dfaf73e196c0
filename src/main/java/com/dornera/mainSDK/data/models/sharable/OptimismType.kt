/*
 * A fixed set of five card kinds, each tied to one of the consecutive integers from 1 to 5.
 */
package com.dornera.mainSDK.data.models.sharable

/**
 * Card layouts of the optimism list; value is the card's type number (1 to 5) and its RecyclerView
 * view type.
 */
enum class OptimismType(val value: Int) {
    TYPE_1(1),
    TYPE_2(2),
    TYPE_3(3),
    TYPE_4(4),
    TYPE_5(5)
}
