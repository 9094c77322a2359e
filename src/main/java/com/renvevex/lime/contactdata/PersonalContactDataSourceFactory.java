package com.renvevex.lime.contactdata;

/**
 * The user's personal contacts.
 */
public class PersonalContactDataSourceFactory extends ContactDataSourceFactory {
}
