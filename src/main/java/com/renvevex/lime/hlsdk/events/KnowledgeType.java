package com.renvevex.lime.hlsdk.events;

/**
 * Kind of knowledge item shared into a call.
 */
public enum KnowledgeType {
    PDF,
    IMAGE
}
