/*
 * Holds a stored folder: eight per-kind item counts, two delta-time values and a size, on top of
 * the base entity fields, and carries them across an Android Parcel. The values are only stored
 * and returned; nothing here derives one from another. The parcel constructor and writeToParcel
 * must keep the same field order, and CREATOR rebuilds instances from a parcel through that
 * constructor.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSizeable;

/**
 * A stored folder.
 */
public class KnowledgeFolderEntityDB extends KnowledgeBaseEntityDB implements KnowledgeSizeable {
    /**
     * The counts are set from outside and never recomputed here, so a count reads 0 on a new
     * folder until its setter runs or a parcel supplies it.
     */
    private int mFolderCount;

    private int mVideoCount;

    private int mSnippetCount;

    private int mDocumentCount;

    private int mDatapulseCount;

    private int mAudioCount;

    private int mImageCount;

    private int mProcedureCount;

    private long mDeltaTime;

    private long mDeltaTimeForContainers;

    private long mSize;

    public KnowledgeFolderEntityDB() {
    }

    /**
     * Reads the parent's fields first, then the eight counts as ints in the order folder, video,
     * snippet, document, datapulse, audio, image, procedure, then deltaTime,
     * deltaTimeForContainers and size as longs; reordering here or in writeToParcel shifts every
     * later value.
     */
    protected KnowledgeFolderEntityDB(Parcel in) {
        super(in);
        mFolderCount = in.readInt();
        mVideoCount = in.readInt();
        mSnippetCount = in.readInt();
        mDocumentCount = in.readInt();
        mDatapulseCount = in.readInt();
        mAudioCount = in.readInt();
        mImageCount = in.readInt();
        mProcedureCount = in.readInt();
        mDeltaTime = in.readLong();
        mDeltaTimeForContainers = in.readLong();
        mSize = in.readLong();
    }

    public int getFolderCount() {
        return mFolderCount;
    }

    public void setFolderCount(int folderCount) {
        mFolderCount = folderCount;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public void setVideoCount(int videoCount) {
        mVideoCount = videoCount;
    }

    public int getSnippetCount() {
        return mSnippetCount;
    }

    public void setSnippetCount(int snippetCount) {
        mSnippetCount = snippetCount;
    }

    public int getDocumentCount() {
        return mDocumentCount;
    }

    public void setDocumentCount(int documentCount) {
        mDocumentCount = documentCount;
    }

    public int getDatapulseCount() {
        return mDatapulseCount;
    }

    public void setDatapulseCount(int datapulseCount) {
        mDatapulseCount = datapulseCount;
    }

    public int getAudioCount() {
        return mAudioCount;
    }

    public void setAudioCount(int audioCount) {
        mAudioCount = audioCount;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public void setImageCount(int imageCount) {
        mImageCount = imageCount;
    }

    public int getProcedureCount() {
        return mProcedureCount;
    }

    public void setProcedureCount(int procedureCount) {
        mProcedureCount = procedureCount;
    }

    public long getDeltaTime() {
        return mDeltaTime;
    }

    public void setDeltaTime(long deltaTime) {
        mDeltaTime = deltaTime;
    }

    public long getDeltaTimeForContainers() {
        return mDeltaTimeForContainers;
    }

    public void setDeltaTimeForContainers(long deltaTimeForContainers) {
        mDeltaTimeForContainers = deltaTimeForContainers;
    }

    /**
     * Returns the stored size as set or parceled; it is not summed from the counts.
     */
    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    /**
     * Writes in exactly the order the parcel constructor reads: base fields, then eight ints, then
     * three longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mFolderCount);
        dest.writeInt(mVideoCount);
        dest.writeInt(mSnippetCount);
        dest.writeInt(mDocumentCount);
        dest.writeInt(mDatapulseCount);
        dest.writeInt(mAudioCount);
        dest.writeInt(mImageCount);
        dest.writeInt(mProcedureCount);
        dest.writeLong(mDeltaTime);
        dest.writeLong(mDeltaTimeForContainers);
        dest.writeLong(mSize);
    }

    /**
     * Lets Parcel rebuild a folder by calling the protected parcel constructor; newArray gives the
     * typed array the Parcelable contract asks for.
     */
    public static final Creator<KnowledgeFolderEntityDB> CREATOR = new Creator<KnowledgeFolderEntityDB>() {
        @Override
        public KnowledgeFolderEntityDB createFromParcel(Parcel in) {
            return new KnowledgeFolderEntityDB(in);
        }

        @Override
        public KnowledgeFolderEntityDB[] newArray(int size) {
            return new KnowledgeFolderEntityDB[size];
        }
    };
}
