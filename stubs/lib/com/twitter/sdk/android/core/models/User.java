// Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. It is not the
// kit's code: it holds only what the app calls, and talks to no server. Nobody is signed in
// until a test calls TwitterLoginButton.signInTestAccount.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Twitter user, read from the API's JSON.
 */
public class User {

    @SerializedName("id_str")
    public String idStr;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("profile_image_url")
    public String profileImageUrl;

    @SerializedName("followers_count")
    public int followersCount;

    @SerializedName("created_at")
    public String createdAt;
}
