/*
 * Groups entries under a numeric layout type. It decides when a group has reached that layout's
 * capacity.
 */
package com.dornera.mainSDK.data.models.sharable

class OptimismItem (val typeInt: Int, val arrayOptimisms:ArrayList<Optimism> = ArrayList()){

    val type:OptimismType
    get() {
        // Unmatched values fall back to TYPE_4, so typeInt 99 is full at two entries.
        return when(typeInt){
            OptimismType.TYPE_1.value -> OptimismType.TYPE_1
            OptimismType.TYPE_2.value -> OptimismType.TYPE_2
            OptimismType.TYPE_3.value -> OptimismType.TYPE_3
            OptimismType.TYPE_4.value -> OptimismType.TYPE_4
            OptimismType.TYPE_5.value -> OptimismType.TYPE_5
            else -> OptimismType.TYPE_4
        }
    }


    fun isFull():Boolean{
        // The exact equality means a list above capacity reports not full.
        return when(type){
            OptimismType.TYPE_5->arrayOptimisms.size==4
            OptimismType.TYPE_4->arrayOptimisms.size==2
            else-> arrayOptimisms.size==5
        }
    }
}
