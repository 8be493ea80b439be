/*
 * Lets the user pick a day, night or follow-system skin mode and keeps the highlighted icon in
 * step with the saved mode. A click resets all three icons. onSkinSelected then routes the mode to
 * night or white handling, and follow-system chooses by UIUtil.isDarkMode at click time. When
 * DrawableLoader's default-skin state already fits the choice, the mode is saved and repainted at
 * once. Otherwise loadSkinPackage asks SkinLoader for a package, and on success saves the mode and
 * posts a SkinChangedEvent; onSkinChanged then repaints from the saved mode.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivitySkinSettingBinding
import com.fentalor.stock.utils.ResUtils
import com.fentalor.stock.utils.ViewVisibilityUtils
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.bean.SkinChangedEvent
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.SkinUtil
import com.yx.basic.utils.UIUtil
import com.yx.basic.utils.log.YXLog
import skinlistener.SkinLoadCallback
import skinmanager.SkinLoader
import theme.DrawableLoader

class SkinSettingActivity : BaseBindActivity<ActivitySkinSettingBinding>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SkinSettingActivity::class.java))
        }
    }

    /**
     * Highlights only the icon for the stored mode; the click handlers below reset all three icons
     * before each new selection.
     */
    override fun initBaseView() {
        super.initBaseView()

        val skinMode = SkinUtil.getSkinMode()
        updateSkinIcons(skinMode)

        ViewVisibilityUtils.setClickAction(mViewBinding.followSystemSkinIcon) {
            // Every icon is reset to unselected first. Only the direct save paths repaint the
            // highlight here; after a package load, onSkinChanged re-reads the saved mode. If a
            // load fails, the saved mode is highlighted again.
            setDefaultSkinIcons()
            onSkinSelected(2)
        }

        ViewVisibilityUtils.setClickAction(mViewBinding.nightSkinIcon) {
            setDefaultSkinIcons()
            onSkinSelected(1)
        }

        ViewVisibilityUtils.setClickAction(mViewBinding.whiteSkinIcon) {
            setDefaultSkinIcons()
            onSkinSelected(0)
        }

    }

    private fun setDefaultSkinIcons() {
        mViewBinding.followSystemSkinIcon.setImageDrawable(ResUtils.getTopDrawable(R.drawable.ic_follow_sys_skin))
        mViewBinding.nightSkinIcon.setImageDrawable(ResUtils.getTopDrawable(R.drawable.ic_night_skin))
        mViewBinding.whiteSkinIcon.setImageDrawable(ResUtils.getTopDrawable(R.drawable.ic_white_skin))
    }

    /**
     * Example: mode 2 while the system is dark goes through applyNightSkin, yet the value saved is
     * still 2, so follow-system stays highlighted after the switch.
     */
    private fun onSkinSelected(skinMode: Int) {
        when (skinMode) {
            1 -> {
                applyNightSkin(skinMode)
            }
            2 -> {
                when {
                    UIUtil.isDarkMode(this) -> {
                        applyNightSkin(skinMode)
                    }
                    else -> {
                        applyWhiteSkin(skinMode)
                    }
                }
            }
            else -> {
                applyWhiteSkin(skinMode)
            }
        }
    }

    /**
     * On the default skin the night package must load before the mode is saved. Otherwise only the
     * mode and icon change. For example, going from follow-system (while dark) to night saves 1
     * without reloading.
     */
    private fun applyNightSkin(skinMode: Int) {
        when {
            DrawableLoader.getInstance().isDefaultSkin() -> {
                loadSkinPackage("night.skin", 0, 0, skinMode)

            }
            else -> {
                SkinUtil.saveSkinMode(skinMode)
                updateSkinIcons(skinMode)
            }
        }

    }

    /**
     * Mirror of applyNightSkin: on the default skin no load is needed, otherwise loadSkinPackage
     * runs with skinType 1 and options -1.
     */
    private fun applyWhiteSkin(skinMode: Int) {
        when {
            DrawableLoader.getInstance().isDefaultSkin() -> {
                SkinUtil.saveSkinMode(skinMode)
                updateSkinIcons(skinMode)
            }
            else -> {
                loadSkinPackage("", 1, -1, skinMode)
            }
        }
    }

    /**
     * skinType only goes into the SkinChangedEvent and options only into SkinLoader.load. The mode
     * is saved only in onSuccess, so a failed load leaves the previous mode stored.
     */
    private fun loadSkinPackage(
        skinPackageName: String,
        skinType: Int,
        options: Int,
        skinMode: Int
    ) {
        SkinLoader.getInstance()
            .load(skinPackageName, object : SkinLoadCallback {
                override fun onSuccess() {
                    YXLog.i(TAG, "load skin success.")
                    SkinUtil.saveSkinMode(skinMode)
                    SingleManager.getRxBus().post(SkinChangedEvent(skinType))
                }

                override fun onFailed(errMsg: String) {
                    YXLog.e(TAG, "load skin failed: $errMsg")
                    // The repaint is posted to the UI thread because it touches views from the
                    // loader callback; the mode read here is still the one from before this click.
                    runOnUiThread { updateSkinIcons(SkinUtil.getSkinMode()) }
                }

                override fun onStart() {
                    YXLog.i(TAG, "load skin start.")
                }
            }, options)
    }

    // Skin modes: 1 night, 2 follow system, anything else day
    private fun updateSkinIcons(skinMode: Int) {
        when (skinMode) {
            2 -> {
                mViewBinding.followSystemSkinIcon.setImageDrawable(ResUtils.getTopDrawable(R.drawable.ic_follow_sys_skin_selected))
            }
            1 -> {
                mViewBinding.nightSkinIcon.setImageDrawable(ResUtils.getTopDrawable(R.drawable.ic_night_skin_selected))
            }
            else -> {
                mViewBinding.whiteSkinIcon.setImageDrawable(ResUtils.getTopDrawable(R.drawable.ic_white_skin_selected))
            }
        }
    }

    /**
     * After a successful package load this re-highlights the mode that onSuccess has just saved.
     */
    override fun onSkinChanged(isDarkMode: Boolean) {
        super.onSkinChanged(isDarkMode)
        val skinMode = SkinUtil.getSkinMode()
        updateSkinIcons(skinMode)
    }

}
