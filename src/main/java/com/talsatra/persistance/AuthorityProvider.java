/*
 * Holds the content provider authority string used by persistence code.
 */
package com.talsatra.persistance;

public class AuthorityProvider {
    public static final String CONTENT_AUTHORITY = "net.torvator.bpcastrol.client.fieldbitcontentprovider";
}
