/*
 * start turns the caller's list into strings and passes it as extras together with an index.
 * onCreate fills the screen with a black image view and loads the picture at that index.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import com.fentalor.stock.utils.ImageLoader
import com.yx.basic.base.BaseActivity

/** Shows one of a list of pictures (files or addresses) on the whole screen; a tap closes it. */
class PhotoViewActivity : BaseActivity() {

    companion object {
        private const val KEY_PATHS = "key_paths"
        private const val KEY_INDEX = "key_index"

        @JvmStatic
        fun start(activity: Activity, paths: ArrayList<*>, index: Int) {
            // Any element type is accepted; each element is passed on as its toString, because the
            // extra must be a string list.
            val list = ArrayList(paths.map { it.toString() })
            activity.startActivity(Intent(activity, PhotoViewActivity::class.java)
                .putStringArrayListExtra(KEY_PATHS, list)
                .putExtra(KEY_INDEX, index))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this)
        image.setBackgroundColor(Color.BLACK)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setOnClickListener { finish() }
        setContentView(image)
        val paths = intent.getStringArrayListExtra(KEY_PATHS) ?: arrayListOf()
        // A missing list, a missing index (0 by default) or an index outside the list loads
        // nothing, leaving a black screen that a tap still closes.
        paths.getOrNull(intent.getIntExtra(KEY_INDEX, 0))?.let { ImageLoader.loadPlainImage(this, it, image) }
    }
}
