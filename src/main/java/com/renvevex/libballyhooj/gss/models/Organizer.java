/*
 * Organizer details: a user id, a display name, a recording policy, and a recording-enabled flag,
 * with Lombok generating a getter for each instance field. The policy string is parsed into a
 * RecordingPolicy at construction.
 */
package com.renvevex.libballyhooj.gss.models;

import lombok.Getter;

@Getter
public class Organizer {

    /**
     * Recording policies keyed by lowercase wire names; toString gives the wire name back.
     */
    public enum RecordingPolicy{
        ALWAYS_ON("always_on"),
        ALWAYS_OFF("always_off"),
        OPT_IN("opt_in"),
        OPT_OUT("opt_out");

        public final String value;


        public static RecordingPolicy[] getAll(){
            return new RecordingPolicy[] {
                    ALWAYS_ON,
                    ALWAYS_OFF,
                    OPT_IN,
                    OPT_OUT
            };
        }

        public static RecordingPolicy fromString(String value){
            for(RecordingPolicy policy: RecordingPolicy.values()){
                if(policy.getRecordingPolicy().equalsIgnoreCase(value)){
                    return policy;
                }
            }
            // Input that does not match, including null, falls back to ALWAYS_OFF; for example,
            // "Opt_In" matches OPT_IN, but "opt-in" yields ALWAYS_OFF.
            return ALWAYS_OFF;
        }

        RecordingPolicy(String value ){
            this.value = value;
        }

        public String getRecordingPolicy(){
            return value;
        }


        @Override
        public String toString(){
            return getRecordingPolicy();
        }
    }


    public final Object userId;
    public final String displayName;
    public final RecordingPolicy recordingPolicy;
    public final boolean enabled;

    public Organizer(Object userId, String displayName, String recordingPolicy, boolean recordingEnabled){
        this.userId   = userId;
        this.displayName = displayName;
        this.recordingPolicy = RecordingPolicy.fromString(recordingPolicy);
        this.enabled = recordingEnabled;
    }
}
