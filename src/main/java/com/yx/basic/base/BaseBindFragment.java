package com.yx.basic.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * A fragment whose content is the view binding named by its type argument.
 */
public class BaseBindFragment<VB extends ViewBinding> extends BaseFragment {
    protected VB mViewBinding;

    @Override
    View createContentView(LayoutInflater inflater, ViewGroup container) {
        VB binding = BaseBindActivity.inflateBinding(getClass(), inflater, container);
        mViewBinding = binding;
        return binding.getRoot();
    }
}
