/*
 * Declares the Retrofit endpoints for accounts and user data: password, refresh-token, Facebook
 * and Google logins, registration, profile, interests, notifications and contacts. loginAccount,
 * refreshAccount and refreshAccountSync all post to /api/Account/Login, and they differ in whether
 * they send password or refresh_token. That path sits outside the /api/v3 prefix the other
 * endpoints use. Social logins come in both Call and Observable forms, and several endpoints send
 * a model object as a converter-encoded body rather than as form fields.
 */
package com.zendalix.enjoin.api;

import com.zendalix.enjoin.model.Contact;
import com.zendalix.enjoin.model.ContactList;
import com.zendalix.enjoin.model.LoginInfoReceive;
import com.zendalix.enjoin.model.Province;
import com.zendalix.enjoin.model.PushInterests;
import com.zendalix.enjoin.model.RegisterAccount;
import com.zendalix.enjoin.model.RegisterNotification;
import com.zendalix.enjoin.model.UserInterest;
import com.zendalix.enjoin.model.UserProfile;
import com.zendalix.enjoin.model.VersionCheck;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserInterface {
    /**
     * The grant_type, client_id and client_secret fields are the OAuth2 token request fields.
     * ErrorUtils.handleError turns 400 replies carrying invalid_grant or invalid_clientId into
     * local messages.
     */
    @FormUrlEncoded
    @POST("/api/Account/Login")
    Call<LoginInfoReceive> loginAccount(
            @Field("grant_type") String grantType,
            @Field("username") String username,
            @Field("password") String password,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("device_id") String deviceId
    );

    @FormUrlEncoded
    @POST("/api/v3/Account/FacebookLogin")
    Call<LoginInfoReceive> loginFacebookAccount(
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("/api/v3/Account/GoogleLogin")
    Call<LoginInfoReceive> loginGoogleAccount(
            @Field("token") String token,
            @Field("email") String email
    );

    /**
     * The caller's registerEmail is sent under the form field name username, together with the
     * client credentials and device id.
     */
    @FormUrlEncoded
    @POST("/api/v3/Account/RegisterEmail")
    Call<ResponseBody> registerFacebookWithNoEmail(
            @Field("username") String registerEmail,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("device_id") String deviceId
    );

    /**
     * Same endpoint and reply model as loginAccount, but it sends refresh_token in place of
     * password; the caller supplies the grant type.
     */
    @FormUrlEncoded
    @POST("/api/Account/Login")
    Call<LoginInfoReceive> refreshAccount(
            @Field("grant_type") String grantType,
            @Field("username") String username,
            @Field("refresh_token") String refreshToken,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("device_id") String deviceId
    );

    /**
     * Observable form of refreshAccount; the request runs on each subscription, not when this
     * method is called.
     */
    @FormUrlEncoded
    @POST("/api/Account/Login")
    Observable<LoginInfoReceive> refreshAccountSync(
            @Field("grant_type") String grantType,
            @Field("username") String username,
            @Field("refresh_token") String refreshToken,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("device_id") String deviceId
    );

    /**
     * The RegisterAccount is encoded by the Retrofit converter as the body rather than as form
     * fields.
     */
    @POST("/api/v3/Account/Register")
    Call<ResponseBody> registerAccount(@Body RegisterAccount account);

    @GET("/api/v3/Account/ResendConfirmedEmail")
    Call<ResponseBody> resendConfirmedEmail();

    /**
     * The reply is parsed as LoginInfoReceive, the same model the login endpoints return.
     */
    @FormUrlEncoded
    @POST("/api/v3/Account/ChangePassword")
    Call<LoginInfoReceive> changePassword(
            @Field("old_password") String oldPassword,
            @Field("new_password") String newPassword,
            @Field("confirm_password") String confirmPassword,
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("device_id") String deviceId
    );

    /**
     * Here the form field is named deviceId, whereas the login endpoints use device_id.
     */
    @FormUrlEncoded
    @POST("/api/v3/Account/Logout")
    Call<ResponseBody> logoutAccount(@Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/api/v3/Account/FacebookLogin")
    Observable<LoginInfoReceive> loginFacebookAccountSync(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/v3/Account/GoogleLogin")
    Observable<LoginInfoReceive> loginGoogleAccountSync(@Field("token") String token,
                                                 @Field("email") String email);


    @GET("/api/v3/ContactList")
    Call<ArrayList<ContactList>> getContactList();

    @GET("/api/v3/User")
    Call<UserProfile> getUserProfile();

    /**
     * Registering for notifications is answered with a VersionCheck model.
     */
    @POST("/api/v3/notification/register")
    Call<VersionCheck> registerNotification(@Body RegisterNotification model);


    @GET("/api/v3/province")
    Call<ArrayList<Province>> getProvinceList();

    /**
     * Same path as getUserProfile: GET reads the profile, while this POST uploads a UserProfile as
     * the body.
     */
    @POST("/api/v3/User")
    Call<ResponseBody> pushUserProfile(@Body UserProfile model);

    @GET("/api/v3/user/interest")
    Call<ArrayList<UserInterest>> getUserInterest();

    /**
     * Interests are read as a list of UserInterest but sent back wrapped in a single PushInterests
     * body.
     */
    @POST("/api/v3/User/interest")
    Call<ResponseBody> pushUserInterest(@Body PushInterests model);

    /**
     * Add and Update take the same seven form fields. rate is an int and is always sent, while
     * null strings are dropped from the form.
     */
    @FormUrlEncoded
    @POST("/api/v3/Contact/Add")
    Call<ResponseBody> addContact(@Field("id") String id,
                                  @Field("events") String events,
                                  @Field("rate") int rate,
                                  @Field("comment") String comment,
                                  @Field("purchase_time") String purchaseTime,
                                  @Field("purchase_authority") String purchaseAuthority,
                                  @Field("note") String note);

    @FormUrlEncoded
    @POST("/api/v3/Contact/Update")
    Call<ResponseBody> updateContact(@Field("id") String id,
                                     @Field("events") String events,
                                     @Field("rate") int rate,
                                     @Field("comment") String comment,
                                     @Field("purchase_time") String purchaseTime,
                                     @Field("purchase_authority") String purchaseAuthority,
                                     @Field("note") String note);

    /**
     * A contact is addressed by id together with events, both here and in getContactDetail.
     */
    @FormUrlEncoded
    @POST("/api/v3/Contact/Remove")
    Call<ResponseBody> removeContact(@Field("id") String id, @Field("events") String events);

    @GET("/api/v3/contact")
    Call<Contact> getContactDetail(@Query("id") String id, @Query("events") String events);
}
