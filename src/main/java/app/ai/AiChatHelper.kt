/*
 * Gates AI chat and summary entry points behind the AI_ACCESS feature flag and opens chat pages in
 * a web view. The bind methods hide a view when the flag is off; otherwise they show it and
 * subscribe to its clicks, throttled to one per 500 ms. Chat clicks go to one of the open methods.
 * Each open method first requires a logged-in user and starts the login screen instead if there is
 * none. Summary clicks fetch a summary through a lazily created loader, tied to the fragment's
 * lifecycle with a loading indicator, and pass the response to SummaryObserver.
 */
package app.ai

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.fentalor.stock.R
import com.fentalor.stock.module.ai.AiLoader
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.jakewharton.rxbinding4.view.clicks
import com.trello.rxlifecycle4.components.support.RxFragment
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.common.rx.WithLoading
import feature.FeatureChecker
import java.util.concurrent.TimeUnit

/**
 * Utility to open AI chat webview with different entry contexts.
 * Uses CommonWebViewActivity to open the "/chatbot/#/chat/new" web page.
 */
object AiChatHelper {

    /**
     * Created on first use, so the loader is not built until a summary is requested.
     */
    private val aiLoaderLazy = lazy { AiLoader() }
    private val aiLoader get() = aiLoaderLazy.value

    @JvmStatic
    fun isAiEnabled(): Boolean {
        return FeatureChecker.isEnabled(Feature.AI_ACCESS)
    }

    @JvmStatic
    fun bindAiButton(aiView: ImageView) {
        if (!isAiEnabled()) {
            aiView.visibility = View.GONE
            return
        }
        aiView.visibility = View.VISIBLE

        Glide.with(aiView)
            .asGif()
            .load(R.drawable.icon_ai_anim)
            .into(aiView)
        // throttleFirst passes the first click and drops any others within the next 500 ms, so a
        // double tap opens one page.
        aiView.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    // A non-empty String tag on the view is used as the chat keyword
                    val tag = aiView.tag as? String ?: run {
                        openChat(aiView.context)
                        return
                    }
                    if (tag.isEmpty()) {
                        openChat(aiView.context)
                    } else {
                        openChatWithKeyword(aiView.context, tag)
                    }
                }
            })
    }

    @JvmStatic
    fun bindSummaryButton(aiView: ImageView, fragment: RxFragment, id: String?) {
        if (!isAiEnabled()) {
            aiView.visibility = View.GONE
            return
        }
        aiView.visibility = View.VISIBLE
        aiView.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    // Clicks do nothing when no id was given, even though the view is still shown.
                    if (id.isNullOrEmpty()) {
                        return
                    }
                    requestSummary(fragment, id)
                }
            })
    }

    private fun requestSummary(fragment: RxFragment, id: String?) {
        // The id is non-empty here, because the only caller, bindSummaryButton, checks it before
        // calling.
        aiLoader.getInformationSummary(id ?: "").compose(fragment.bindToLifecycle())
            .compose(WithLoading(fragment.activity))
            .subscribe(SummaryObserver(fragment, id))
    }

    fun openChatWithQuestion(context: Context, ques: String) {
        if (!checkLogin(context)) return
        // The question is URL-encoded, so characters such as & or # cannot break the query string.
        val url = HttpDomainPath.buildWebUrl(String.format("/chatbot/#/chat/new?ques=%s", Uri.encode(ques)))
        CommonWebViewActivity.start(context, "", url)
    }

    fun openChatWithKeyword(context: Context, keyword: String) {
        if (!checkLogin(context)) return
        val url = HttpDomainPath.buildWebUrl(String.format("/chatbot/#/chat/new?keyword=%s", keyword))
        CommonWebViewActivity.start(context, "", url)
    }

    fun openChat(context: Context) {
        if (!checkLogin(context)) return
        val url = HttpDomainPath.buildWebUrl("/chatbot/#/chat/new")
        CommonWebViewActivity.start(context, "", url)
    }

    fun openChatForArticle(context: Context, artId: String) {
        if (!checkLogin(context)) return
        val url = HttpDomainPath.buildWebUrl(String.format("/chatbot/#/chat/new?artId=%s", artId))
        CommonWebViewActivity.start(context, "", url)
    }

    /**
     * Returns false after starting the login screen, so callers stop instead of opening the page.
     */
    private fun checkLogin(context: Context): Boolean {
        if (!SingleManager.getUserInfo().isLogin) {
            LoginActivity.startLogin(context)
            return false
        }
        return true
    }
}
