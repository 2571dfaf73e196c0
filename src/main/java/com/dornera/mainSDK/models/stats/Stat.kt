/*
 * Plain holder for a keyed statistic value with a retry counter.
 */
package com.dornera.mainSDK.models.stats

class Stat (var key: String?,
            var value:  Int,
            var contentKey: String?,
            var cultureName: String?){



    /**
     * Starts at 0 for each new Stat and is not part of the constructor.
     */
    var attempts = 0;

}
