/*
 * Holds the service endpoint addresses as public static strings, each built by appending a path
 * segment to HOST when the class initializes. HOST comes from a JVM system property and falls back
 * to a default base address that ends in a slash, so no segment adds its own separator. The fields
 * are not final, and each endpoint is computed once. Reassigning HOST later leaves the endpoints
 * built from it unchanged unless they are reassigned too.
 */
package common;

public class URL {

    /**
     * The property is read only once, during class initialization, so setting it after the class
     * first loads changes neither HOST nor any endpoint.
     */
    public static String HOST = System.getProperty("givo.host", "https://app.donor-service.example/api/");
    
    /**
     * HOST must stay declared above every field that concatenates it. Java rejects a simple-name
     * forward reference in a static initializer, and a qualified URL.HOST read before its
     * declaration would still be null.
     */
    public static String Login = HOST+"loginaminty";
    public static String LISTCOUNTRY = HOST+"listAllCountries";
    public static String SIGNUP= HOST+"donorregistration";
    public static String CHECKUSER= HOST+"check_exists_user_name";
    public static String FORGOTPASSWORD= HOST+"forgot_password";
    public static String Facebook_Signup = HOST + "login_facebook";
    public static String Facebook_Link = HOST + "facebook_link_service";
    public static String Twitter_Link = HOST + "twitter_link_service";
    public static String Unlink = HOST+"unlink_social_media";
    public static String EMAILLINK = HOST+"email_link_service";
    public static String FINDFRIENDSLIST= HOST+"getFriendsofUser";
    public static String INTEREST= HOST+"get_interest_listing";
    public static String TOPSEARCHCHARITY= HOST+"topSearchedCharity";
    public static String TOPSEARCHPEOPLE= HOST+"topSearchedPeople";
    public static String SUGGESTEDCHARITY= HOST+"getNewSuggestedCharity";
    public static String SETCHARITY= HOST+"set_charity_support";
    public static String unset_charity_support = HOST+"unset_charity_support";
    /**
     * FOLLOWFRIEND and FOLLOWFRIENDIN resolve to the same address, as do UNFOLLOWFRIEND and
     * UNFOLLOWFRIENDIN. Editing one path segment does not update its twin.
     */
    public static String FOLLOWFRIEND= HOST+"follow_friend_in_donor";
    public static String UNFOLLOWFRIEND= HOST+"unfollow_friend_in_donor";

    public static String GETSTATICONTENT= HOST+"getstaticcontent";
    public static String SENDBULKMESSAGE= HOST+"sendBulkMessage";
    
    public static String MYPROFILE= HOST+"myprofile";
    public static String TAXCALC = HOST+"taxCalculator";
    public static String LOGOUT = HOST+"logoutDonor";
    public static String GETSECTOR = HOST+"get_sector";
    public static String GETNATURE = HOST+"get_nature";
    public static String GETSCALE = HOST+"get_scale";
    public static String SEARCHPEOPLE = HOST+"search_people"; 
    public static String GETCONTINENT = HOST+"getcontinent";
    public static String SEARCHORGANISATION = HOST+"search_organization"; 
    public static String COUNTRYLISTCONTINENT= HOST+"getCountriesUnderContinent"; 
    public static String RESENDEMAIL= HOST+"resend_email_for_verification";
    public static String SETUSERNAME= HOST+"editUsernameinSetting";
    public static String UPDATEFULLNAME= HOST+"updateDonorFullName";
    public static String UPDATEPASSWORD= HOST+"changePasswordForDonor";
    public static String GETCURRENCYLISTING= HOST+"getCurrencyListing";
    public static String MATCHDONORPASSWORD= HOST+"match_donor_password";
    public static String COUNTRYLISTGEO = HOST+"listCountries";
    
    /**
     * Same address as SUGGESTEDCHARITY, computed separately, so each must be changed on its own.
     */
    public static String GETNEWSUGGESTEDCHARITY = HOST+"getNewSuggestedCharity";
    public static String UPDATEDONORCURRENCY =  HOST+"updateDonorCurrency";
    public static String UPDATEDONORPROFILEIMG =  HOST+"updateDonorProfileImage";

    public static String SEARCHNEWS =  HOST+"search_news";
    public static String ADDINFAV =  HOST+"addFavInSubscribedCharity";

    /**
     * Duplicates of FOLLOWFRIEND and UNFOLLOWFRIEND above.
     */
    public static String FOLLOWFRIENDIN= HOST+"follow_friend_in_donor";
    public static String UNFOLLOWFRIENDIN= HOST+"unfollow_friend_in_donor";
    public static String SEARCHCHANNEL = HOST+"getchannels";
    
    public static String NEWSFEED= HOST+"getNewsFeedForDonor";
    public static String LIKENEWS= HOST+"likenews";
    public static String SINGLEPOST= HOST+"getPostDetailsUsingId";
    public static String HASHTAGLISTING= HOST+"newsfeedUsingHashtag";
    public static String CHANNELPOST= HOST+"channelPostUsingChannelId";
    public static String REPOSTNEWS= HOST+"newspost";
    public static String SUBSCRIBED= HOST+"subscribePostInChannelOrHashtagPost";
    public static String UNSUBSCRIBED= HOST+"unsubscribePostInChannelOrHashtagPost";

    public static String REPORTPOST= HOST+"report_post";
    public static String SUBSCRIBELIST= HOST+"isFriendCharitySubscribed";
    public static String CHARITYPROFILEDONOR= HOST+"charityprofileInfoforDonor";
    
    public static String FollowingList= HOST+"getAllFollowingOfDonor";
    public static String Followers= HOST+"getAllFollowersOfDonor";
    public static String AllnewFollowers= HOST+"getAllNewFollowersOfDonor";
    
    public static String DONATIONTYPE =  HOST+"updateDonorActivitystatus";
    public static String ONOFFPUSH =  HOST+"changeNotificationSetting";
    /**
     * The path segment, not the field name, decides which endpoint is called. With HOST set to a
     * base ending in api/, DONATIONTYPE becomes that base followed by updateDonorActivitystatus. A
     * base without the trailing slash would produce apiupdateDonorActivitystatus.
     */
    public static String PAAYMENTURL= HOST+"paypalIntegrationForDonor";

    public static String GetPOstProject= HOST+"getPostsInProjectForDonor";
    /**
     * GivoDev and Preview_Img_Invite are full literals that do not use HOST. Overriding the host
     * property leaves them pointing at the default server.
     */
    public static String GivoDev= "https://app.donor-service.example/";
    public static String Preview_Img_Invite= "https://app.donor-service.example/assets/admin/layout/img/final_facebook_invite-min.png";
    
    public static String GETACTIVIESOFFRIEND=HOST+"getActivitiesOfFriends";
    public static String DonationListing=HOST+"donationsHistory";
    public static String SharePost=HOST+"shareContent";
    
    public static String INTERESTSAVE=HOST+"saveinterest";
    public static String CHECKIFCHARITYDELETED=HOST+"checkIfCharityIsDeleted";
    public static String UpdateSession=HOST+"userLog";
    public static String MyRecipts=HOST+"myReceipt";
    public static String ResendReceipt=HOST+"resend_receipt";
    public static String RefundRequest=HOST+"initiateRefundProcess";
    public static String EndConnection=HOST+"end_subscription_donor";
    /**
     * Like every field here, this is reassignable at runtime, and any assignment changes the value
     * that all later readers in the process see.
     */
    public static String ProjectDetail=HOST+"getProjectDetailsUsingId";

    
}
