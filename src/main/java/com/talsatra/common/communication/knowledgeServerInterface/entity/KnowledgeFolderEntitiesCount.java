/*
 * Carries the number of children of each kind in a folder, read by Gson from the JSON keys
 * "folders", "videos", "snippets", "documents", "datapulses", "audios", "images" and "procedures".
 * Every count is a primitive int, so a key missing from the JSON reads as 0, and a zero count
 * cannot be told apart from an absent one. It implements Serializable so that KnowledgeFolder can
 * store it in a Parcel through writeValue.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * How many children of each type a folder holds.
 */
public class KnowledgeFolderEntitiesCount implements Serializable {
    /**
     * Each count is set only by Gson or by its setter; nothing here checks that it is
     * non-negative.
     */
    @SerializedName("folders")
    private int mFolderCount;

    @SerializedName("videos")
    private int mVideoCount;

    @SerializedName("snippets")
    private int mSnippetCount;

    @SerializedName("documents")
    private int mDocumentCount;

    @SerializedName("datapulses")
    private int mDatapulseCount;

    @SerializedName("audios")
    private int mAudioCount;

    @SerializedName("images")
    private int mImageCount;

    @SerializedName("procedures")
    private int mProcedureCount;

    /**
     * Gson uses this no-argument constructor, leaving any count whose key is absent at 0.
     */
    public KnowledgeFolderEntitiesCount() {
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
}
