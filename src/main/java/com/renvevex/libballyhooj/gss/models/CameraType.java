/*
 * Lists camera kinds with their wire names and whether each one is an AR camera; AR_KIT and
 * AR_CORE are the only two of the six that are.
 */
package com.renvevex.libballyhooj.gss.models;

import androidx.annotation.NonNull;

public enum CameraType {

    DEFAULT("default",false),
    AR_KIT("ar_kit",true),
    AR_CORE("ar_core",true),
    FRONT("front",false),
    BACK("back",false),
    ZEBRA("zebra",false);


    public final String cameraType;
    public final boolean arCamera;

    public static CameraType[] getAll(){
        return new CameraType[] {DEFAULT, AR_KIT, AR_CORE, FRONT, BACK, ZEBRA };
    }

    public static CameraType fromString(String value){

        for(CameraType cameraType: CameraType.values()){
            if(cameraType.getCameraType().equalsIgnoreCase(value)){
                return cameraType;
            }
        }
        // Input that does not match, including null, falls back to DEFAULT.
        return DEFAULT;
    }

    @Override
    @NonNull
    public String toString() {
        // Each constant passes a non-null name, so this returns the wire name; for example,
        // AR_CORE gives "ar_core".
        if(this.getCameraType() == null){
            return DEFAULT.toString();
        }else {
            return this.getCameraType();
        }
    }

    CameraType(String cameraType, boolean arCamera) {
        this.cameraType = cameraType;
        this.arCamera = arCamera;
    }

    public String getCameraType(){
        return cameraType;
    }

    public boolean isArCamera() {
        return arCamera;
    }
}
