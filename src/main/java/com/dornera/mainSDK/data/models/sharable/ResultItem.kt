/*
 * Serializable result line with title, optional description and send flag.
 */
package com.dornera.mainSDK.data.models.sharable

import java.io.Serializable

class ResultItem(var title: String?, var description: String?, var isSend: Boolean) : Serializable {

    /**
     * Leaves description null.
     */
    constructor(title: String?, isSend: Boolean) : this(title, null, isSend)
}
