package com.talsatra.common.entities.login;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kinds of login: a named user, or a device shared by several users.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"NAMED_USER", "DEVICE_USER"})
public @interface LoginType {
}
