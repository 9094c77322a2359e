/*
 * Holds a camera projection matrix, a pose matrix and two mirroring flags for a photo, passed in
 * directly or parsed from a string-keyed map. The map constructor first sets both matrices to 4x4
 * identity with android.opengl.Matrix. It then overwrites each matrix with the first 16 numeric
 * entries of the matching array when that array is present and long enough. Mirror flags default
 * to false when their keys are absent.
 */
package com.renvevex.libballyhooj.gss.models.state;

import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class PhotoArMetaData {
    @NonNull
    public float[] projectionMatrix;
    @NonNull
    public float[] poseMatrix;
    public boolean mirrorX;
    public boolean mirrorY;

    /**
     * Stores the given arrays by reference without checking their length, so later changes to a
     * caller's array show up here.
     */
    public PhotoArMetaData(@NonNull float[] projectionMatrix, @NonNull float[] poseMatrix,boolean mirrorX, boolean mirrorY) {
        this.projectionMatrix = projectionMatrix;
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
        this.poseMatrix = poseMatrix;
    }

    /**
     * Returns the stored array itself, so edits made by the caller change this object's matrix.
     */
    @NonNull
    public float[] getPoseMatrix() {
        return poseMatrix;
    }

    @NonNull
    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public boolean isMirrorX() {
        return this.mirrorX;
    }

    public boolean isMirrorY() {
        return this.mirrorY;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    public void setPoseMatrix(@NonNull float[] poseMatrix) {
        this.poseMatrix = poseMatrix;
    }

    public void setProjectionMatrix(@NonNull float[] projectionMatrix) {
        this.projectionMatrix = projectionMatrix;
    }

    // Matrices with fewer than 16 entries fall back to identity.
    public PhotoArMetaData(@Nullable Map<String, Object> photoArMetaDataStringMap){
        // A null map gives identity matrices and both flags false, the same result as an empty
        // map.
        if(photoArMetaDataStringMap != null){
            // These identity defaults stay in place when a key is absent; only keys that are
            // present can replace them.
            this.projectionMatrix = new float[16];
            Matrix.setIdentityM(this.projectionMatrix,0);
            this.poseMatrix = new float[16];
            Matrix.setIdentityM(this.poseMatrix,0);
            if(photoArMetaDataStringMap.containsKey("projection_matrix")){
                // The value must be an Object[] of Number elements; a List or a float[] makes this
                // cast throw ClassCastException.
                Object[] projectMatrixArray = (Object[]) photoArMetaDataStringMap.get("projection_matrix");
                // Only the first 16 entries are read, so an array of 20 keeps elements 0 to 15; a
                // null or shorter array, say 9 entries, resets to identity.
                if(projectMatrixArray != null && projectMatrixArray.length >= 16){
                    this.projectionMatrix = new float[16];
                    for(int i = 0; i < this.projectionMatrix.length; i++){
                        // Each element is unboxed through Number, so Integer, Long or Double
                        // values all work; a null element throws NullPointerException.
                        this.projectionMatrix[i] = ((Number) projectMatrixArray[i]).floatValue();
                    }
                } else {
                    this.projectionMatrix = new float[16];
                    Matrix.setIdentityM(this.projectionMatrix,0);
                }
            }
            if(photoArMetaDataStringMap.containsKey("mirror_x")){
                // A key mapped to null makes this unboxing cast throw NullPointerException, and a
                // non-Boolean value throws ClassCastException.
                this.mirrorX = (boolean) photoArMetaDataStringMap.get("mirror_x");
            }else {
                this.mirrorX = false;
            }
            if(photoArMetaDataStringMap.containsKey("mirror_y")){
                this.mirrorY = (boolean) photoArMetaDataStringMap.get("mirror_y");
            }else {
                this.mirrorY = false;
            }
            // The pose matrix is parsed with the same length and fallback rules as the projection
            // matrix.
            if(photoArMetaDataStringMap.containsKey("pose_matrix")){
                Object[] poseMatrixArray = (Object[]) photoArMetaDataStringMap.get("pose_matrix");
                if(poseMatrixArray != null && poseMatrixArray.length >= 16){
                    this.poseMatrix = new float[16];
                    for(int i = 0; i < this.poseMatrix.length; i++){
                        this.poseMatrix[i] = ((Number) poseMatrixArray[i]).floatValue();
                    }
                } else {
                    this.poseMatrix = new float[16];
                    Matrix.setIdentityM(this.poseMatrix,0);
                }
            }
        }else {
            this.projectionMatrix = new float[16];
            Matrix.setIdentityM(this.projectionMatrix,0);
            this.poseMatrix = new float[16];
            Matrix.setIdentityM(this.poseMatrix,0);
            this.mirrorX = false;
            this.mirrorY = false;
        }
    }
}
