package com.fentalor.stock.module.user.login

import com.google.gson.reflect.TypeToken
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager

/**
 * The accounts that logged in on this device, newest first, offered in the login inputs'
 * drop-down.
 */
object LoginUserStore {
    private const val KEY_USERS = "key_login_users"
    private val prefs = SharedPrefsTools("login_user_store")

    @Synchronized
    private fun load(): MutableList<ListItem> {
        val json = prefs.getString(KEY_USERS, "")
        if (json.isEmpty()) {
            return mutableListOf()
        }
        return SingleManager.getGson().fromJson(json, object : TypeToken<MutableList<ListItem>>() {}.type)
    }

    /** Puts the item first, replacing an earlier entry of the same phone or account. */
    @JvmStatic
    @Synchronized
    fun save(item: ListItem) {
        val list = load()
        list.removeAll { sameUser(it, item) }
        list.add(0, item)
        prefs.saveString(KEY_USERS, SingleManager.getGson().toJson(list))
    }

    @Synchronized
    fun remove(item: ListItem) {
        val list = load()
        list.removeAll { sameUser(it, item) }
        prefs.saveString(KEY_USERS, SingleManager.getGson().toJson(list))
    }

    /** The users that logged in with a phone number. */
    fun userList(): List<ListItem> = load().filter { !it.phone.isNullOrEmpty() }

    /** The users that logged in with an account. */
    fun authUserList(): List<ListItem> = load().filter { !it.account.isNullOrEmpty() }

    private fun sameUser(a: ListItem, b: ListItem): Boolean =
        if (!b.phone.isNullOrEmpty()) a.areaCode == b.areaCode && a.phone == b.phone else a.account == b.account
}
