/*
 * Gives login fragments a view model shared with their host activity, and wires phone and account
 * inputs to one lazily built drop-down of stored users. Stored user lists are read on
 * Dispatchers.IO and then used on the main thread inside lifecycleScope. Each bind method
 * overwrites the popup's items and listeners, so the input bound last controls the shared popup.
 * Subclasses override onInputChanged to react to phone edits.
 */
package com.fentalor.stock.module.user.login

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.AuthInputView
import com.fentalor.stock.views.PhoneInputView
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseLoginFragment : BaseFragment() {

    /**
     * Scoped to the activity, so every fragment in the same activity gets the same instance and
     * sees the same phone and area code.
     */
    protected val viewModel: LoginVM by lazy {
        ViewModelProvider(requireActivity())[LoginVM::class.java]
    }

    /**
     * Built from requireBaseActivity on first use, so that first use must happen while the
     * fragment is attached to a BaseActivity, or it throws.
     */
    private val userSelectPopup by lazy {
        LoginUserSelectPopupWindow(requireBaseActivity())
    }

    /**
     * Returns null when the fragment is detached or the host is not a BaseActivity.
     */
    protected val baseActivityOrNull: BaseActivity?
        get() = activity as? BaseActivity

    /**
     * Throws when detached, or with a ClassCastException when the host is not a BaseActivity.
     */
    protected fun requireBaseActivity(): BaseActivity {
        return requireActivity() as BaseActivity
    }

    /**
     * Called after each phone text change in bindPhoneInput; the default does nothing.
     */
    protected open fun onInputChanged() {}

    protected fun showPolicyTip(okAction: Tip.ConfirmListener) {
        val content = Tip.showConfirmDialog(
            requireBaseActivity(),
            ResUtils.getTopString(R.string.tips_title),
            ResUtils.getTopString(R.string.policy_tips_dialog),
            ResUtils.getTopString(R.string.confirm),
            okAction,
            ResUtils.getTopString(R.string.cancel),
            null,
            false
        ).getView<TextView>(R.id.tv_message)
        // Hands the dialog's message TextView to the view model so it can fill in the policy text.
        viewModel.bindPolicyContent(content)
    }

    // Offers a drop-down of stored accounts when more than one is saved.
    protected fun bindAuthInput(view: AuthInputView) {
        lifecycleScope.launch {
            val userList = withContext(Dispatchers.IO) {
                LoginUserStore.authUserList()
            }
            // With zero or one stored account there is nothing to choose, so the end icon is
            // hidden and no popup listeners are set; for example, one saved account gives size 1
            // and no arrow.
            if (userList.size <= 1) {
                view.setClearEndView(false)
                return@launch
            }
            view.setClearEndView(true, R.drawable.more_down)
            userSelectPopup.setItems(userList)
            userSelectPopup.onItemSelectedListener = { _, item ->
                view.getEditText().setText(item.account)
                userSelectPopup.dismiss()
            }
            // Once the popup's item list is empty, the popup closes and the arrow is hidden for
            // good.
            userSelectPopup.onEmptyListener = { _, _ ->
                if (userSelectPopup.items.isEmpty()) {
                    userSelectPopup.dismiss()
                    view.setClearEndView(false)
                }
            }
            // Resets the arrow to point down, pairing with the up arrow set on click.
            userSelectPopup.setOnDismissListener { view.setClearEndView(R.drawable.more_down) }
            view.getClearEndView().setOnClickListener {
                view.setClearEndView(R.drawable.more_up)
                // Matches the popup width to the input before anchoring it below.
                userSelectPopup.width = view.width
                userSelectPopup.showAsDropDown(view)
            }
        }
    }

    // Tracks phone and area code input and offers a drop-down of stored phone users.
    protected fun bindPhoneInput(view: PhoneInputView) {
        view.setAfterTextChangeListener {
            // A null editable stores a null phone.
            viewModel.phone = it?.toString()
            onInputChanged()
        }
        view.setAreaCodeChangedListener { _, text ->
            viewModel.areaCode = text?.toString()
        }
        lifecycleScope.launch {
            val userList = withContext(Dispatchers.IO) {
                LoginUserStore.userList()
            }
            if (userList.size <= 1) {
                view.setClearEndView(false)
                return@launch
            }
            view.setClearEndView(true, R.drawable.more_down)
            userSelectPopup.setItems(userList)
            // Restores both the area code and the number of the chosen user.
            userSelectPopup.onItemSelectedListener = { _, item ->
                view.setAreaCode(item.areaCode)
                view.getEditText().setText(item.phone)
                userSelectPopup.dismiss()
            }
            userSelectPopup.onEmptyListener = { _, _ ->
                if (userSelectPopup.items.isEmpty()) {
                    userSelectPopup.dismiss()
                    view.setClearEndView(false)
                }
            }
            userSelectPopup.setOnDismissListener { view.setClearEndView(R.drawable.more_down) }
            view.getClearEndView().setOnClickListener {
                view.setClearEndView(R.drawable.more_up)
                // Unlike the account input, the phone list is reloaded on each open, so changes
                // made after binding are shown.
                showUserSelectPopup(view)
            }
        }
    }

    // Reloads the stored users before showing the drop-down under the input.
    private fun showUserSelectPopup(view: PhoneInputView) {
        // Each click starts its own load, so the items reflect the store at click time.
        lifecycleScope.launch {
            val userList = withContext(Dispatchers.IO) {
                LoginUserStore.userList()
            }
            userSelectPopup.setItems(userList)
            userSelectPopup.width = view.width
            userSelectPopup.showAsDropDown(view)
        }
    }
}
