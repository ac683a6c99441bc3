/*
 * Shows a short toast with the context that RxHttpManager.init stored; init must run first.
 */
package com.jallenia.rxhttp_helper

import android.widget.Toast

object Tip {
    @JvmStatic
    fun show(msg: String) {
        Toast.makeText(RxHttpManager.mContext, msg, Toast.LENGTH_SHORT).show()
    }
}
