/*
 * Lists the AR channel kinds and maps wire strings to them, ignoring case.
 */
package com.renvevex.libballyhooj.gss.models;

public enum ARChannel {
    NONE("none"),
    OPENTOK("opentok"),
    VIDEO("video");

    public final String arChannel;

    public static ARChannel[] getAll(){
        return new ARChannel[] {NONE, OPENTOK, VIDEO};
    }

    public static ARChannel fromString(String value){
        for(ARChannel arChannel: ARChannel.values()){
            if(arChannel.getArChannel().equalsIgnoreCase(value)){
                return arChannel;
            }
        }
        // Any value that does not match, including null, falls back to NONE rather than throwing.
        return NONE;
    }

    ARChannel(String arChannel) {
        this.arChannel = arChannel;
    }

    public String getArChannel(){
        return arChannel;
    }
}
