/*
 * Plain mutable pair of public strings, phoneCode and phoneContact, with no behavior.
 */
package com.peltetec.bean;

public class LocalContact {
    public String phoneCode;
    public String phoneContact;
}
