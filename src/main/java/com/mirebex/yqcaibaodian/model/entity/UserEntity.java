/*
 * Holds one user's profile as public fields: name, avatar, description, follower count, follow
 * flag and verification details, with a long user_id.
 */
package com.mirebex.yqcaibaodian.model.entity;

public class UserEntity {

    public String avatar_url;
    public String description;
    public boolean follow;
    public int follower_count;
    public String name;
    public String user_auth_info;
    public long user_id;
    public boolean user_verified;
    public String verified_content;
}
