/*
 * Plain mutable record pairing an int type with userId, avatar and name strings.
 */
package com.peltetec.bean;

public class UserGroup {
    public int type;
    public String userId;
    public String avatar;
    public String name;
}
