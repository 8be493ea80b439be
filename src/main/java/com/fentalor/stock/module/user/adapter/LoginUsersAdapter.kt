/*
 * Shows saved login users in a RecyclerView for account switching: each row has an account label,
 * an avatar, a current-user marker and, when the user has clients, a nested list of clients. Taps
 * go to one ResultCallback. The outer row reports only for users with at most one client, and the
 * nested ClientListAdapter reports the client that was tapped. Edit mode is shared state:
 * setEditing and selectUser change editing and selectedUser, then send editPayload so that only
 * the remove and delete controls rebind. Call setClickListener before rows bind, because each
 * nested adapter keeps the listener it was given at bind time.
 */
package com.fentalor.stock.module.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemSwitchAddAccountBinding
import com.fentalor.stock.databinding.ItemSwitchClientBinding
import com.fentalor.stock.utils.ImageLoader as GlideImageLoader
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.model.http.api.user.response.LoginResponse
import lists.EmptyLists

/** What a tap on a user or client row reports: the user, the client picked, and whether it is the current one. */
typealias ResultCallback = (UserInfo, LoginResponse.Client?, Boolean) -> Unit

class LoginUsersAdapter(private val context: Context) :
    RecyclerView.Adapter<LoginUsersAdapter.ViewHolder>() {

    /**
     * The adapter's own copy of the users; setDataList replaces its contents, and a row delete
     * removes entries from it.
     */
    private var dataList: ArrayList<UserInfo> = arrayListOf()
    private var clickListener: ResultCallback? = null
    /**
     * When true, rows show the remove icon or the delete button, depending on selectedUser.
     */
    private var editing: Boolean = false
    /**
     * The user whose delete button is showing; setEditing resets it to null.
     */
    private var selectedUser: UserInfo? = null

    // Payload that rebinds only the edit-mode controls of an item
    private val editPayload = "isEditPayload"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ItemSwitchAddAccountBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        // The label uses the phone number, then the fund account, then the clientId; for example,
        // with an empty phone number and fund account "F1", the row shows "F1".
        holder.binding.tvAccount.text = if (!item.phoneNumber.isNullOrEmpty()) {
            item.phoneNumber
        } else if (!item.fundAccount.isNullOrEmpty()) {
            item.fundAccount
        } else {
            item.clientId
        }
        if (item.avatar.isNullOrEmpty()) {
            holder.binding.ivAvatar.setImageResource(R.drawable.ic_mine_avatar_default)
        } else {
            GlideImageLoader.loadImage(
                context,
                item.avatar,
                R.drawable.ic_mine_avatar_default,
                holder.binding.ivAvatar,
            )
        }
        // The listener is set again on each bind, so a recycled holder reports the item it now
        // shows.
        holder.binding.root.setOnClickListener { view: View ->
            onItemClick(this@LoginUsersAdapter, item, view)
        }
        // The current user gets the disabled remove image, and onRemoveClick ignores taps on it.
        holder.binding.ivReadyRemove.apply {
            val imageResId = if (isCurrentUser(item)) {
                R.drawable.icon_remove_disable
            } else {
                R.drawable.icon_remove_enable
            }
            setImageResource(imageResId)
            setOnClickListener { view: View ->
                onRemoveClick(this@LoginUsersAdapter, item, view)
            }
        }
        // The index is looked up at tap time because earlier removals shift positions without
        // rebinding the rows below. If the item is already gone, nothing is removed, but the toast
        // still shows.
        holder.binding.tvDelete.setOnClickListener { view: View ->
            SingleManager.getUserManager().delete(item)
            val index = dataList.indexOf(item)
            if (index >= 0) {
                dataList.removeAt(index)
                notifyItemRemoved(index)
            }
            Tip.showErrorToastById(R.string.delete_successfully)
        }
        holder.binding.tvCurrentUser.visibility = if (isCurrentUser(item)) View.VISIBLE else View.GONE

        bindClientList(holder, item)
        // Runs last so that a full bind also applies the current edit state.
        bindActionIcons(holder, item)
    }

    private fun bindClientList(holder: ViewHolder, item: UserInfo) {
        // Each bind creates a new layout manager and a new ClientListAdapter. The else branch
        // clears the adapter so a recycled holder does not keep the previous user's clients.
        if (hasClients(item)) {
            holder.binding.rvClientList.visibility = View.VISIBLE
            holder.binding.rvClientList.layoutManager = LinearLayoutManager(context)
            holder.binding.rvClientList.adapter =
                ClientListAdapter(item, clickListener)
        } else {
            holder.binding.rvClientList.visibility = View.GONE
            holder.binding.rvClientList.adapter = null
        }
    }

    /**
     * With no payloads, super runs the full bind. A non-empty list rebinds only the action icons
     * for each editPayload entry and ignores any other payload.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        for (payload in payloads) {
            if (payload is String && payload == editPayload) {
                val item = dataList[position]
                bindActionIcons(holder, item)
            }
        }
    }

    /**
     * With editing on and user B selected, every row except B shows the remove icon and B shows
     * the delete text. With editing off, both are hidden.
     */
    private fun bindActionIcons(holder: ViewHolder, item: UserInfo) {
        holder.binding.ivReadyRemove.visibility = if (editing && !isSameUser(item, selectedUser)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.binding.tvDelete.visibility = if (editing && isSameUser(item, selectedUser)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun getItemCount(): Int =
        dataList.size

    fun setDataList(newList: List<UserInfo>?) {
        dataList.clear()
        if (!newList.isNullOrEmpty()) {
            dataList.addAll(newList)
        }
        notifyDataSetChanged()
    }

    fun setClickListener(clickListener: ResultCallback?) {
        this.clickListener = clickListener
    }

    fun isSingleClient(userInfo: UserInfo): Boolean {
        // A null client list counts as size 0, so users with no clients or with one client both
        // return true.
        return (userInfo.userClientInfolist?.size ?: 0) <= 1
    }

    /**
     * Clears any selection and refreshes every row with the payload, so only the edit controls
     * rebind.
     */
    fun setEditing(editing: Boolean) {
        this.editing = editing
        this.selectedUser = null
        notifyItemRangeChanged(0, dataList.size, editPayload)
    }

    /**
     * Users with several clients report only through the nested client list. The client passed is
     * null when userClientInfolist is null.
     */
    private fun onItemClick(adapter: LoginUsersAdapter, item: UserInfo, view: View) {
        if (adapter.isSingleClient(item)) {
            adapter.clickListener?.invoke(
                item,
                item.userClientInfolist?.let { EmptyLists.firstOrNull(it) as LoginResponse.Client? },
                adapter.isCurrentUser(item)
            )
        }
    }

    /**
     * Moving the selection can change two rows, the old selection and the new one, so the whole
     * range is refreshed.
     */
    private fun selectUser(user: UserInfo) {
        selectedUser = user
        notifyItemRangeChanged(0, dataList.size, editPayload)
    }

    private fun onRemoveClick(
        adapter: LoginUsersAdapter,
        item: UserInfo,
        view: View
    ) {
        // The current user cannot be selected for deletion.
        if (adapter.isCurrentUser(item)) {
            return
        }
        adapter.selectUser(item)
    }

    /**
     * Compares with SingleManager.getUserInfo(): without a phone number, clientId alone decides;
     * otherwise both fields must match. For example, phone "" and clientId "C1" match a current
     * clientId "C1".
     */
    private fun isCurrentUser(info: UserInfo): Boolean {
        val userInfo = SingleManager.getUserInfo()
        return if (info.phoneNumber.isNullOrEmpty()) {
            info.clientId == userInfo.clientId
        } else {
            info.phoneNumber == userInfo.phoneNumber && info.clientId == userInfo.clientId
        }
    }

    /**
     * Uses the same rule as isCurrentUser. With a null selection it returns false, so no row shows
     * delete until a user is selected.
     */
    private fun isSameUser(lft: UserInfo, rgt: UserInfo?): Boolean {
        if (rgt == null) {
            return false
        }
        return if (lft.phoneNumber.isNullOrEmpty()) {
            lft.clientId == rgt.clientId
        } else {
            lft.phoneNumber == rgt.phoneNumber && lft.clientId == rgt.clientId
        }
    }

    private fun hasClients(info: UserInfo): Boolean {
        return (info.userClientInfolist?.size ?: 0) > 0
    }

    class ViewHolder(val binding: ItemSwitchAddAccountBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Nested adapter for one user's clients. It reports taps to the listener captured when the
     * outer row was bound.
     */
    class ClientListAdapter(
        private val user: UserInfo,
        private val listener: ResultCallback?
    ) : RecyclerView.Adapter<ClientListAdapter.ClientViewHolder>() {

        /**
         * Read once when the adapter is built; a null list gives a count of 0.
         */
        private val clientList: List<LoginResponse.Client>? = user.userClientInfolist

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientViewHolder {
            val binding = ItemSwitchClientBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ClientViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ClientViewHolder, position: Int) {
            // Returns without binding when the list is null.
            val client = clientList?.get(position) ?: return
            val isCurrent = isCurrentClient(user, client)

            holder.binding.tvClientId.text = client.clientId
            holder.binding.tvClientName.text = client.clientName
            holder.binding.ivCheck.visibility = if (isCurrent) View.VISIBLE else View.GONE
            if (isCurrent) {
                holder.binding.root.background = ResUtils.getTopDrawable(
                    R.drawable.bg_item_current_login_user_8corners
                )
            }else {
                holder.binding.root.background = null
            }

            holder.binding.root.setOnClickListener {
                onClientClick(this, client, it)
            }
        }

        override fun getItemCount(): Int = clientList?.size ?: 0

        private fun onClientClick(adapter: ClientListAdapter, client: LoginResponse.Client, view: View) {
            adapter.listener?.invoke(adapter.user, client, adapter.isCurrentClient(adapter.user, client))
        }

        /**
         * Same rule as isCurrentUser, but it uses the client's clientId rather than the user's.
         */
        private fun isCurrentClient(info: UserInfo, client: LoginResponse.Client): Boolean {
            val userInfo = SingleManager.getUserInfo()
            return if (info.phoneNumber.isNullOrEmpty()) {
                client.clientId == userInfo.clientId
            } else {
                info.phoneNumber == userInfo.phoneNumber && client.clientId == userInfo.clientId
            }
        }

        class ClientViewHolder(val binding: ItemSwitchClientBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
