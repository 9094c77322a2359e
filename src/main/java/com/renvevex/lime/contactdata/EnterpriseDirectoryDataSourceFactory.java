package com.renvevex.lime.contactdata;

/**
 * The enterprise user directory.
 */
public class EnterpriseDirectoryDataSourceFactory extends ContactDataSourceFactory {
}
