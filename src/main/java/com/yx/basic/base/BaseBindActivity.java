/*
 * Inflates an activity's content from a view binding class found at run time. initContentView asks
 * inflateBinding for the binding, keeps it in mViewBinding and sets its root as the content view.
 * inflateBinding walks up from the concrete class, reads each generic superclass's type arguments,
 * and calls the first ViewBinding argument's static inflate method by reflection; BaseBindFragment
 * reuses it with its container.
 */
package com.yx.basic.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * An activity whose content is the view binding named by its type argument.
 */
public class BaseBindActivity<VB extends ViewBinding> extends BaseActivity {
    protected VB mViewBinding;

    @Override
    void initContentView() {
        mViewBinding = inflateBinding(getClass(), getLayoutInflater(), null);
        mRootContentView = mViewBinding.getRoot();
        setContentView(mRootContentView);
    }

    /** Calls inflate(LayoutInflater, ViewGroup, false) of the first ViewBinding type argument above cls. */
    @SuppressWarnings("unchecked")
    static <VB> VB inflateBinding(Class<?> cls, LayoutInflater inflater, ViewGroup parent) {
        // Starting from getClass() lets the concrete type be found even when it is fixed in a
        // subclass further down.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                // Arguments that are still type variables, such as VB itself, are not Class
                // objects and are skipped.
                if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        return (VB) ((Class<?>) arg).getMethod("inflate", LayoutInflater.class, ViewGroup.class,
                                boolean.class).invoke(null, inflater, parent, false);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot inflate " + arg, e);
                    }
                }
            }
        }
        // Reached when no class up to Object names a concrete binding, for example a raw subclass.
        throw new IllegalStateException(cls + " names no ViewBinding type");
    }
}
