package com.fentalor.stock.module.quote.stockquote.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.quote.view.TimeShareData

/**
 * The time-share popup of a past day: the data to show, the day picked in it and its closing.
 */
class TimeShareModel : ViewModel() {
    private val timeShareData = MutableLiveData<TimeShareData?>()
    private val dateIndex = MutableLiveData<Int>()
    private val dismissData = MutableLiveData<Any?>()

    fun getTimeShareData(): MutableLiveData<TimeShareData?> = timeShareData

    fun getDateIndex(): MutableLiveData<Int> = dateIndex

    fun getDismissData(): MutableLiveData<Any?> = dismissData
}
