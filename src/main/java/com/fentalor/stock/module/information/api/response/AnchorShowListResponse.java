/*
 * Models the JSON reply that lists anchor shows. Gson parses it into one outer object holding a
 * total and a list of ShowListBean entries. Each entry nests cover images, a wrapper of playback
 * records, an anchor profile and a tag, each its own static bean. A caller reaches a stream URL
 * through getShowList(), then getShowUrls().getShowUrl(), then getStreamUrl(), checking each level
 * for null. The STATUS_SHOW_ values are compared against an entry's status, with 0 used as the
 * no-filter value. Objects or lists absent from the JSON stay null after parsing, and absent
 * numbers stay 0.
 */
package com.fentalor.stock.module.information.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AnchorShowListResponse {

    /**
     * 1, 2 and 3 are the values compared with ShowListBean.getStatus() to sort a show into one of
     * the three states.
     */
    public static int STATUS_SHOW_CREATED = 1;//已创建
    public static int STATUS_SHOW_ONLINE = 2;//在线
    public static int STATUS_SHOW_OFFLINE = 3;//已结束
    /**
     * 0 is not a state of its own. It is also what ShowListBean.getStatus() returns when the reply
     * lacks status or sends it as null, because the int field keeps its default.
     */
    public static int STATUS_SHOW_ALL = 0;//不分类

    /**
     * total : 0
     * show_list : [{"id":0,"anchor_id":"string","title":"string","cover_images":{"image":["string"]},"show_urls":{"show_url":[{"show_url":"string","duration":0,"size":0,"create_time":0,"file_id":"string","stream_url":"string"}]},"create_time":0,"anchor":{"anchor_id":"string","anchor_uid":"string","nick_name":"string","image_url":"string","introduce":"string"},"tag":{"id":0,"name":"string"},"status":0,"view_count":0,"comment_count":0}]
     */

    @SerializedName("total")
    private int mTotal;
    /**
     * Null when the reply has no show_list key. The separate total count is parsed on its own and
     * is never derived from this list's size.
     */
    @SerializedName("show_list")
    private List<ShowListBean> mShowList;

    /**
     * Returns the parsed list itself, so changes a caller makes to it are visible through this
     * response.
     */
    public List<ShowListBean> getShowList() {
        return mShowList;
    }

    public int getTotal() {
        return mTotal;
    }

    /**
     * Stores the given reference as is, without a copy.
     */
    public void setShowList(List<ShowListBean> mShowList) {
        this.mShowList = mShowList;
    }

    public void setTotal(int mTotal) {
        this.mTotal = mTotal;
    }

    /**
     * One show entry. Ids, title, time, counters and status are flat fields. Its four nested beans
     * are each null when their key is missing from that entry.
     */
    @Keep
    public static class ShowListBean {
        /**
         * id : 0
         * anchor_id : string
         * title : string
         * cover_images : {"image":["string"]}
         * show_urls : {"show_url":[{"show_url":"string","duration":0,"size":0,"create_time":0,"file_id":"string","stream_url":"string"}]}
         * create_time : 0
         * anchor : {"anchor_id":"string","anchor_uid":"string","nick_name":"string","image_url":"string","introduce":"string"}
         * tag : {"id":0,"name":"string"}
         * status : 0
         * view_count : 0
         * comment_count : 0
         */

        @SerializedName("id")
        private long mId;
        /**
         * anchor_id appears both here and inside the nested AnchorBean. The two are parsed
         * independently, and nothing here keeps them equal.
         */
        @SerializedName("anchor_id")
        private String mAnchorId;
        @SerializedName("title")
        private String mTitle;
        @SerializedName("cover_images")
        private CoverImagesBean mCoverImages;
        @SerializedName("show_urls")
        private ShowUrlsBean mShowUrls;
        /**
         * Held as int, so a create_time above Integer.MAX_VALUE makes Gson fail the whole parse
         * instead of truncating the value.
         */
        @SerializedName("create_time")
        private int mCreateTime;
        @SerializedName("anchor")
        private AnchorBean mAnchor;
        @SerializedName("tag")
        private TagBean mTag;
        /**
         * Compare with the outer STATUS_SHOW_ values. A missing or null status leaves 0 here.
         */
        @SerializedName("status")
        private int mStatus;
        /**
         * view_count and comment_count parse as int and read 0 when the key is absent.
         */
        @SerializedName("view_count")
        private int mViewCount;
        @SerializedName("comment_count")
        private int mCommentCount;

        /**
         * The show id is the only long field in this reply. Tag ids and all counters and times are
         * int.
         */
        public long getId() {
            return mId;
        }

        public String getAnchorId() {
            return mAnchorId;
        }

        public String getTitle() {
            return mTitle;
        }

        public CoverImagesBean getCoverImages() {
            return mCoverImages;
        }

        /**
         * Returns the wrapper, not the list. Callers go one level deeper through
         * ShowUrlsBean.getShowUrl() and must null-check both levels.
         */
        public ShowUrlsBean getShowUrls() {
            return mShowUrls;
        }

        public int getCreateTime() {
            return mCreateTime;
        }

        public AnchorBean getAnchor() {
            return mAnchor;
        }

        public TagBean getTag() {
            return mTag;
        }

        public int getStatus() {
            return mStatus;
        }

        public int getViewCount() {
            return mViewCount;
        }

        public int getCommentCount() {
            return mCommentCount;
        }

        public void setId(long mId) {
            this.mId = mId;
        }

        public void setAnchorId(String mAnchorId) {
            this.mAnchorId = mAnchorId;
        }

        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public void setCoverImages(CoverImagesBean mCoverImages) {
            this.mCoverImages = mCoverImages;
        }

        public void setShowUrls(ShowUrlsBean mShowUrls) {
            this.mShowUrls = mShowUrls;
        }

        public void setCreateTime(int mCreateTime) {
            this.mCreateTime = mCreateTime;
        }

        public void setAnchor(AnchorBean mAnchor) {
            this.mAnchor = mAnchor;
        }

        public void setTag(TagBean mTag) {
            this.mTag = mTag;
        }

        public void setStatus(int mStatus) {
            this.mStatus = mStatus;
        }

        public void setViewCount(int mViewCount) {
            this.mViewCount = mViewCount;
        }

        public void setCommentCount(int mCommentCount) {
            this.mCommentCount = mCommentCount;
        }
    }

    /**
     * Wraps the array found under cover_images. The strings are kept exactly as sent, in JSON
     * order.
     */
    @Keep
    public static class CoverImagesBean {
        @SerializedName("image")
        private List<String> mImage;

        public List<String> getImage() {
            return mImage;
        }

        public void setImage(List<String> mImage) {
            this.mImage = mImage;
        }
    }
    /**
     * An extra level that mirrors the JSON object holding a show_url array. Its single field is
     * that array of playback records.
     */
    @Keep
    public static class ShowUrlsBean {
        @SerializedName("show_url")
        private List<ShowUrlBean> mShowUrl;

        public List<ShowUrlBean> getShowUrl() {
            return mShowUrl;
        }

        public void setShowUrl(List<ShowUrlBean> mShowUrl) {
            this.mShowUrl = mShowUrl;
        }
    }
    /**
     * One media record of a show. show_url and stream_url are separate strings, and nothing here
     * chooses between them.
     */
    @Keep
    public static class ShowUrlBean {
        /**
         * show_url : string
         * duration : 0
         * size : 0
         * create_time : 0
         * file_id : string
         * stream_url : string
         */
        @SerializedName("show_url")
        private String mShowUrl;
        /**
         * duration, size and create_time are int, so a value above Integer.MAX_VALUE fails the
         * parse. Each reads 0 when absent.
         */
        @SerializedName("duration")
        private int mDuration;
        @SerializedName("size")
        private int mSize;
        @SerializedName("create_time")
        private int mCreateTime;
        @SerializedName("file_id")
        private String mFileId;
        @SerializedName("stream_url")
        private String mStreamUrl;

        public String getShowUrl() {
            return mShowUrl;
        }

        public int getDuration() {
            return mDuration;
        }

        public int getSize() {
            return mSize;
        }

        public int getCreateTime() {
            return mCreateTime;
        }

        public String getFileId() {
            return mFileId;
        }

        public String getStreamUrl() {
            return mStreamUrl;
        }

        public void setShowUrl(String mShowUrl) {
            this.mShowUrl = mShowUrl;
        }

        public void setDuration(int mDuration) {
            this.mDuration = mDuration;
        }

        public void setSize(int mSize) {
            this.mSize = mSize;
        }

        public void setCreateTime(int mCreateTime) {
            this.mCreateTime = mCreateTime;
        }

        public void setFileId(String mFileId) {
            this.mFileId = mFileId;
        }

        public void setStreamUrl(String mStreamUrl) {
            this.mStreamUrl = mStreamUrl;
        }
    }

    /**
     * Anchor profile embedded in each show. All five fields are strings and are null when their
     * key is absent.
     */
    @Keep
    public static class AnchorBean {
        /**
         * anchor_id : string
         * anchor_uid : string
         * nick_name : string
         * image_url : string
         * introduce : string
         */
        @SerializedName("anchor_id")
        private String mAnchorId;
        /**
         * anchor_uid is stored apart from anchor_id, and no relation between the two is enforced
         * here.
         */
        @SerializedName("anchor_uid")
        private String mAnchorUid;
        @SerializedName("nick_name")
        private String mNickName;
        @SerializedName("image_url")
        private String mImageUrl;
        @SerializedName("introduce")
        private String mIntroduce;

        public String getAnchorId() {
            return mAnchorId;
        }

        public String getAnchorUid() {
            return mAnchorUid;
        }

        public String getNickName() {
            return mNickName;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getIntroduce() {
            return mIntroduce;
        }

        public void setAnchorId(String mAnchorId) {
            this.mAnchorId = mAnchorId;
        }

        public void setAnchorUid(String mAnchorUid) {
            this.mAnchorUid = mAnchorUid;
        }

        public void setNickName(String mNickName) {
            this.mNickName = mNickName;
        }

        public void setImageUrl(String mImageUrl) {
            this.mImageUrl = mImageUrl;
        }

        public void setIntroduce(String mIntroduce) {
            this.mIntroduce = mIntroduce;
        }
    }
    /**
     * Tag attached to a show: a numeric id and a name, both left at their defaults when the tag
     * object omits them.
     */
    @Keep
    public static class TagBean {
        /**
         * id : 0
         * name : string
         */
        @SerializedName("id")
        private int mId;
        @SerializedName("name")
        private String mName;

        /**
         * Tag ids parse as int, unlike the long show id in ShowListBean.
         */
        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public void setId(int mId) {
            this.mId = mId;
        }

        public void setName(String mName) {
            this.mName = mName;
        }
    }
}
