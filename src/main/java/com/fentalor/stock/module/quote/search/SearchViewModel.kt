/*
 * Holds search screen state in LiveData and persists a recent-query history as JSON under one
 * shared-preferences key. The constructor loads it, add moves the keyword to the front and keeps
 * ten entries, and clearHistory empties both stored and in-memory copies.
 */
package com.fentalor.stock.module.quote.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.yx.basic.utils.GsonUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog

class SearchViewModel: ViewModel() {
    // 输入内容
    val keyword = MutableLiveData<String>()
    // 历史记录
    val history: MutableLiveData<MutableList<String>> = MutableLiveData()
    // 联想词
    val suggestions: MutableLiveData<List<String>> = MutableLiveData()
    // 等待显示的结果
    val pending: MutableLiveData<List<String>> = MutableLiveData()
    // 搜索结果
    val results: MutableLiveData<List<String>> = MutableLiveData()
    // 搜索提示
    val hints: MutableLiveData<List<String>> = MutableLiveData()
    // 搜索错误
    val errors: MutableLiveData<String> = MutableLiveData()

    // List → JSON，用于把历史记录存到本地
    // 数组是没有泛型的，对象类可以 Class::class.java，列表类无法解决，所以需要 TypeToken 进行转化
    private class HistoryListType: TypeToken<MutableList<String>>()
    /**
     * Returns an empty string instead of throwing when Gson serialization fails.
     */
    private fun listToJson(value: List<String>): String {
        return try {
            GsonUtils.getGson().toJson(value)
        } catch (e: Exception) {
            YXLog.d("SearchViewModel", "ListToJson: $e")
            ""
        }
    }

    // 读取本地历史数据
    fun jsonToList(str: String): List<String>? {
        // Falls back to an empty list on parse errors; Gson may still return null for blank input,
        // which the caller handles.
        return try {
            val type = HistoryListType().type
            GsonUtils.getGson().fromJson(str, type)
        } catch (e: Exception) {
            YXLog.d("SearchViewModel", "jsonToList: $e")
            mutableListOf()
        }
    }

    init {
        // The non-null assertion throws if the preference lookup yields null.
        val historyJson = SharedPrefsUtils.getTools().getString("search_history")!!
        val list = jsonToList(historyJson)
        if (list != null) {
            // The cast relies on Gson building a mutable list for this TypeToken.
            history.postValue(list as MutableList<String>)
        } else {
            history.postValue(mutableListOf())
        }
    }

    // 保存历史记录
    private fun saveHistory() {
        SharedPrefsUtils.getTools().saveString(
            "search_history",
            history.value?.let { listToJson(it) }
        )
    }

    // 清空历史记录
    fun clearHistory() {
        SharedPrefsUtils.getTools().saveString(
            "search_history",
            null
        )
        history.postValue(mutableListOf())
    }

    // 添加历史记录
    fun add() {
        val input = keyword.value
        if (input != null) {
            // 给历史记录添加内容，做一次过滤，然后添加到内存中
            val inHistories = history.value
            if (inHistories == null) {
                val newHistories = mutableListOf(input)
                history.postValue(newHistories)
                SharedPrefsUtils.getTools().saveString("search_history", listToJson(newHistories))
            } else {
                // A repeated query is removed first, so it moves to the front instead of appearing
                // twice.
                if (inHistories.contains(input)) {
                    inHistories.remove(input)
                }
                inHistories.add(0, input)
                // Example: ten stored entries plus a new one make eleven, so the oldest at index
                // 10 is dropped.
                if (inHistories.size > 10) {
                    // 最新添加进去的永远都是第0位，所以最老的历史就是最后一项
                    inHistories.removeAt(inHistories.size - 1)
                }
                // postValue applies later, but saveHistory reads history.value, which is this same
                // mutated list, so the saved JSON already has the new order.
                history.postValue(inHistories)
                // 最后保存到本地
                saveHistory()
            }
        }
    }
}
