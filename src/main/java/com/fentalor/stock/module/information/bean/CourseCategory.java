/*
 * Gson model of the course catalogue: a list of categories, each holding its id, name and list of
 * courses with id, title and length. Course is Serializable, so CourseCategoryFragment can put a
 * category's courses into its arguments Bundle.
 */
package com.fentalor.stock.module.information.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The course categories, each with its courses.
 */
@Keep
public class CourseCategory {
    /**
     * Null when the JSON has no list key, so callers check before iterating.
     */
    @SerializedName("list")
    private List<Category> list;

    public List<Category> getList() {
        return list;
    }

    @Keep
    public static class Category {
        @SerializedName("category_id")
        private int categoryId;
        @SerializedName("category_name")
        private String categoryName;
        @SerializedName("list")
        private List<Course> list;

        public int getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public List<Course> getList() {
            return list;
        }
    }

    /**
     * Serializable because Bundle.putSerializable needs it; CourseCategoryFragment turns duration
     * into whole minutes for display.
     */
    @Keep
    public static class Course implements Serializable {
        @SerializedName("course_id")
        private int courseId;
        @SerializedName("title")
        private String title;
        /** Length in seconds. */
        @SerializedName("duration")
        private int duration;

        public int getCourseId() {
            return courseId;
        }

        public String getTitle() {
            return title;
        }

        public int getDuration() {
            return duration;
        }
    }
}
