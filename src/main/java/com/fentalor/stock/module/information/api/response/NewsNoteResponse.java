/*
 * Models a reply listing news notes. Each NoteListBean carries a news id, source, title, release
 * time and the stocks it mentions, stored as code and name pairs in StockListBean. Gson builds
 * both nested lists directly from note_list and each note's stock_list. A missing list stays null,
 * so callers check the outer and inner lists separately.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class NewsNoteResponse {

    /**
     * note_list : [{"news_id":"string","source":"string","title":"string","release_time":0,"stock_list":[{"code":"string","name":"string"}]}]
     */

    @SerializedName("note_list")
    private List<NoteListBean> mNoteList;

    /**
     * Returns the parsed list itself, not a copy.
     */
    public List<NoteListBean> getNoteList() {
        return mNoteList;
    }

    public void setNoteList(List<NoteListBean> mNoteList) {
        this.mNoteList = mNoteList;
    }

    /**
     * One note. Its strings are null and its release time is 0 when the keys are absent.
     */
    @Keep
    public static class NoteListBean {
        /**
         * news_id : string
         * source : string
         * title : string
         * release_time : 0
         * stock_list : [{"code":"string","name":"string"}]
         */

        @SerializedName("news_id")
        private String mNewsId;
        @SerializedName("source")
        private String mSource;
        @SerializedName("title")
        private String mTitle;
        /**
         * release_time is an int here, so a value above Integer.MAX_VALUE fails the parse.
         * FlashNewsReq, by contrast, carries release_time as a long.
         */
        @SerializedName("release_time")
        private int mReleaseTime;
        /**
         * Null when a note has no stock_list key. An empty JSON array gives an empty list instead.
         */
        @SerializedName("stock_list")
        private List<StockListBean> mStockList;

        public String getNewsId() {
            return mNewsId;
        }

        public String getSource() {
            return mSource;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getReleaseTime() {
            return mReleaseTime;
        }

        /**
         * Returns the live list, so edits by a caller change this note.
         */
        public List<StockListBean> getStockList() {
            return mStockList;
        }

        public void setNewsId(String mNewsId) {
            this.mNewsId = mNewsId;
        }

        public void setSource(String mSource) {
            this.mSource = mSource;
        }

        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public void setReleaseTime(int mReleaseTime) {
            this.mReleaseTime = mReleaseTime;
        }

        public void setStockList(List<StockListBean> mStockList) {
            this.mStockList = mStockList;
        }

        /**
         * The JSON keys code and name map to mStockCode and mStockName. Renaming the Java fields
         * leaves parsing intact, but the annotation strings must match the server keys.
         */
        @Keep
        public static class StockListBean {
            /**
             * code : string
             * name : string
             */

            @SerializedName("code")
            private String mStockCode;
            @SerializedName("name")
            private String mStockName;

            public String getStockCode() {
                return mStockCode;
            }

            public String getStockName() {
                return mStockName;
            }

            public void setStockCode(String mStockCode) {
                this.mStockCode = mStockCode;
            }

            public void setStockName(String mStockName) {
                this.mStockName = mStockName;
            }
        }
    }
}
