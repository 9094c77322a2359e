/*
 * Declares callbacks for a name update, an integer revision update and a reset.
 */
package com.renvevex.lime.hlsdk.models.gss;

public interface CommandSink {
    void updateName(String name);
    void updateRevision(int revision);
    void reset();
}
