/*
 * Loads course categories from the server and shows each one as a tab with its own page. Each load
 * cancels the previous request, shows the loading state and subscribes again. SuccessPredicate
 * turns unsuccessful responses into errors, so the success callback only ever builds pages.
 * showCategories maps one category list into matching title and page lists and wraps them in
 * CoursePagerAdapter. The same disposable is shared by loads, reloads and onDestroyView.
 */
package com.fentalor.stock.module.information.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fentalor.stock.databinding.FragmentCourseTabsBinding
import com.fentalor.stock.module.information.api.CourseLoader
import com.fentalor.stock.module.information.bean.CourseCategory
import com.fentalor.stock.views.adapter.NoStorePageAdapter
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate

class NewsCourseFragment : BaseBindFragment<FragmentCourseTabsBinding>() {

    /**
     * Holds the only live category request; each load replaces it.
     */
    private var disposable: Disposable? = null
    /**
     * Kept after a successful load so the error path can tell whether tabs are already on screen.
     */
    private var pagerAdapter: CoursePagerAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private fun setupView() {
        mViewBinding.stateView.setOnReloadListener {
            loadCourseCategories()
        }
        loadCourseCategories()
    }

    private fun loadCourseCategories() {
        // Cancels a pending request first, so tapping reload during a load never leaves two
        // subscriptions both rebuilding the tabs.
        dispose()
        mViewBinding.stateView.showLoadingView()
        disposable = CourseLoader().requestCourseCategory()
            .compose(bindToLifecycle())
            .filter(SuccessPredicate)
            .subscribe({ response: BaseResponse<CourseCategory> ->
                showCategories(response.data)
            }, {
                // Keep already loaded tabs visible when a reload fails
                val currentCount = pagerAdapter?.count ?: 0
                // If the first load gave 3 tabs and a retry fails, the count is 3 and the success
                // view stays. If the first load fails, the count is 0 and the error view offers
                // reload.
                if (currentCount > 0) {
                    mViewBinding.stateView.showSuccessView()
                } else {
                    mViewBinding.stateView.showErrorView()
                }
            })
    }

    private fun showCategories(category: CourseCategory?) {
        val categories = category?.list
        // Null data, a null list and an empty list all end here, and any earlier adapter is left
        // in place.
        if (categories.isNullOrEmpty()) {
            mViewBinding.stateView.showEmptyView()
            return
        }

        // Both lists are mapped from the same categories, so index i in each refers to the same
        // category, and the adapter relies on that.
        val titles = categories.map { it.categoryName }
        val fragments: List<Fragment> = categories.map {
            CourseCategoryFragment.create(it.categoryId, it.list)
        }

        pagerAdapter = CoursePagerAdapter(childFragmentManager, titles, fragments)
        mViewBinding.viewPager.setAdapter(pagerAdapter)
        // Setting the limit to the page count keeps every category page alive after it is first
        // created.
        mViewBinding.viewPager.offscreenPageLimit = fragments.size
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager)
        mViewBinding.stateView.showSuccessView()
    }

    private fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Disposing before super stops a late response from touching the binding after the view is
     * gone.
     */
    override fun onDestroyView() {
        dispose()
        super.onDestroyView()
    }

    /**
     * A single stateless instance is used by every load. It never returns false, so no response is
     * silently dropped.
     */
    private object SuccessPredicate : Predicate<Any> {
        override fun test(t: Any): Boolean {
            // Unsuccessful responses are raised as errors, so onNext only sees successes. Any item
            // that is not a BaseResponse makes this cast throw, which reaches the error callback.
            return (t as BaseResponse<*>).isSuccess || throw IllegalStateException("Unsuccessful response")
        }
    }

    /**
     * Titles are looked up by positions counted from fragments, so both lists must have the same
     * length.
     */
    private class CoursePagerAdapter(
        supportFragmentManager: FragmentManager,
        private val titles: List<String>,
        private val fragments: List<Fragment>
    ) : NoStorePageAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
