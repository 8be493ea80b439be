package com.fentalor.stock.module.information.fragment

import android.view.View
import com.fentalor.stock.databinding.FragmentNewsRecommendBinding
import com.yx.basic.base.BaseBindFragment

/**
 * The recommendation page of the news tab: the recommended feed on its own.
 */
class NewsRecommendFragment : BaseBindFragment<FragmentNewsRecommendBinding>() {

    override fun initBaseView(contentView: View) {
        super.initBaseView(contentView)
        // A restored page keeps the feed the fragment manager brought back.
        if (childFragmentManager.findFragmentById(mViewBinding.recommendContainer.id) == null) {
            childFragmentManager.beginTransaction()
                .replace(mViewBinding.recommendContainer.id, RecommendMainFragment())
                .commitAllowingStateLoss()
        }
    }
}
