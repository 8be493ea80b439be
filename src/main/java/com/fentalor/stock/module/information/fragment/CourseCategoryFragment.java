/*
 * A fragment listing one category's courses in a vertical RecyclerView through a SlimAdapter. The
 * factory create copies the courses into its arguments Bundle, getBundleData reads them back into
 * courses, and initBaseView hands courses to the adapter. The rows show whatever courses holds
 * when initBaseView runs.
 */
package com.fentalor.stock.module.information.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.bean.CourseCategory;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses of one category, with their length in minutes.
 */
public class CourseCategoryFragment extends BaseFragment {
    private static final String KEY_CATEGORY_ID = "key_category_id";
    private static final String KEY_COURSES = "key_courses";

    /**
     * Starts empty, so the adapter still gets a list when no arguments were set.
     */
    private List<CourseCategory.Course> courses = new ArrayList<>();

    public static CourseCategoryFragment create(int categoryId, List<CourseCategory.Course> courses) {
        CourseCategoryFragment fragment = new CourseCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CATEGORY_ID, categoryId);
        // A null list becomes empty, and the courses are copied into an ArrayList because
        // putSerializable needs a Serializable list whatever type the caller passed.
        args.putSerializable(KEY_COURSES, courses == null ? new ArrayList<>() : new ArrayList<>(courses));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void getBundleData() {
        // Keeps the empty default when the arguments or the course list are missing.
        if (getArguments() != null && getArguments().getSerializable(KEY_COURSES) != null) {
            courses = (List<CourseCategory.Course>) getArguments().getSerializable(KEY_COURSES);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_category;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row shows the title and the duration in whole minutes, never below 1: 150 seconds
        // gives 2, while 30 seconds gives 0 from the division and then 1 from max.
        SlimAdapter.create()
                .register(R.layout.item_course, CourseCategory.Course.class,
                        (CourseCategory.Course course, IViewInjector injector) ->
                                injector.text(R.id.tv_course_title, course.getTitle())
                                        .text(R.id.tv_course_duration, getString(R.string.news_course_minutes,
                                                Math.max(1, course.getDuration() / 60))))
                .attachTo(list)
                .updateData(courses);
    }
}
