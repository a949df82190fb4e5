/*
 * Declares the Retrofit requests the app sends to its server, in three path groups: /user/v2 for
 * device registration, sign-in, profile, properties, campaigns, billing and pack subscription;
 * /content/v2 for packages, menus, carousels, content detail, search, filters and comments; and
 * /epg/v2 for channel and programme guides. Each method only builds a Call: nothing is sent until
 * the caller executes or enqueues it, and a Call runs once, so a retry needs a clone. Responses
 * become the model types through the converter the Retrofit instance is built with. Several
 * endpoints have overloads that send the same path with a different set of fields or query
 * parameters.
 */
package com.obtevik.api;

import com.obtevik.model.BaseResponseData;
import com.obtevik.model.CardDataCommentsItem;
import com.obtevik.model.CardResponseData;
import com.obtevik.model.CarouselInfoResponseData;
import com.obtevik.model.DeviceRegData;
import com.obtevik.model.GenreFilterData;
import com.obtevik.model.MySubscribedPacksResponseData;
import com.obtevik.model.PackageData;
import com.obtevik.model.PropertiesData;
import com.obtevik.model.UserProfileResponseData;
import com.obtevik.model.ValuesResponse;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The app server's HTTP interface, one method per request the request classes send.
 */
public interface APIService {

    /**
     * Java parameter names differ from wire names here: deviceId is sent as "serialNo" and
     * deviceCode as "deviceType", so renaming a Java parameter changes nothing on the wire but
     * editing an annotation does.
     */
    @FormUrlEncoded
    @POST("/user/v2/device/register")
    Call<DeviceRegData> registerDevice(@Field("serialNo") String deviceId, @Field("os") String os,
                                       @Field("osVersion") String osVersion, @Field("make") String make,
                                       @Field("model") String model, @Field("resolution") String resolution,
                                       @Field("profile") String profile, @Field("deviceType") String deviceCode);

    /**
     * Same path as the overload above; the only difference is the extra "userToken" form field
     * sent first.
     */
    @FormUrlEncoded
    @POST("/user/v2/device/register")
    Call<DeviceRegData> registerDevice(@Field("userToken") String userToken, @Field("serialNo") String deviceId,
                                       @Field("os") String os, @Field("osVersion") String osVersion,
                                       @Field("make") String make, @Field("model") String model,
                                       @Field("resolution") String resolution, @Field("profile") String profile,
                                       @Field("deviceType") String deviceCode);

    /**
     * Sends only clientKey and profile; the overload below adds "msisdn" and "mobile" fields to
     * the same path.
     */
    @FormUrlEncoded
    @POST("/user/v2/signIn/msisdn")
    Call<BaseResponseData> msisdnLogInRequest(@Field("clientKey") String clientKey, @Field("profile") String profile);

    @FormUrlEncoded
    @POST("/user/v2/signIn/msisdn")
    Call<BaseResponseData> msisdnLogInRequest(@Field("msisdn") String msisdn, @Field("clientKey") String clientKey,
                                              @Field("mobile") String mobile, @Field("profile") String profile);

    /**
     * Posts token, msisdn, clientKey and profile as form fields to the retrieval sign-in path.
     */
    @FormUrlEncoded
    @POST("/user/v2/signIn/retrieval")
    Call<BaseResponseData> maisonRetrievalLoginRequest(@Field("token") String token, @Field("msisdn") String msisdn,
                                                       @Field("clientKey") String clientKey, @Field("profile") String profile);

    /**
     * The caller chooses the Cache-Control header value on each call; Retrofit leaves a header out
     * when its value is null.
     */
    @FormUrlEncoded
    @POST("/user/v2/signIn")
    Call<BaseResponseData> signInWithMsisdnRequest(@Field("msisdn") String msisdn, @Field("clientKey") String clientKey,
                                                   @Field("password") String password, @Header("Cache-Control") String cache);

    @FormUrlEncoded
    @POST("/user/v2/signIn")
    Call<BaseResponseData> signInWithMsisdnRequest(@Field("msisdn") String msisdn, @Field("clientKey") String clientKey,
                                                   @Field("password") String password, @Field("pin") String pin,
                                                   @Field("deviceId") String deviceId, @Header("Cache-Control") String cache);

    /**
     * All five values, including userToken, travel in the form body.
     */
    @FormUrlEncoded
    @POST("/user/v2/gcm")
    Call<BaseResponseData> gcmIdRequest(@Field("deviceId") String deviceId, @Field("appVersion") String appVersion,
                                        @Field("gcmId") String gcmId, @Field("osVersion") String osVersion,
                                        @Field("userToken") String userToken);

    /**
     * mouStart and mouEnd are primitive longs, so both are always sent and cannot be left out by
     * passing null, unlike the string fields beside them.
     */
    @FormUrlEncoded
    @POST("/user/v2/mou")
    Call<BaseResponseData> mouUpdateRequest(@Field("clientKey") String clientKey, @Field("userId") String userId,
                                            @Field("mouStart") long mouStart, @Field("mouEnd") long mouEnd,
                                            @Field("sessionId") String sessionId);

    /**
     * position is a primitive int and so always present in the form; the Cache-Control header
     * works as in the sign-in requests.
     */
    @FormUrlEncoded
    @POST("/user/v2/events/playerStatus")
    Call<BaseResponseData> eventsPlayerStatusUpdateRequest(@Field("clientKey") String clientKey,
                                                           @Field("contentId") String contentId,
                                                           @Field("status") String status,
                                                           @Field("position") int position,
                                                           @Header("Cache-Control") String cache);

    /**
     * The auth token travels as a query parameter, so it becomes part of the request URL.
     */
    @GET("/user/v2/profile")
    Call<UserProfileResponseData> userProfileRequest(@Query("authToken") String authToken);

    /**
     * networkType goes out as "network" and operatorName as "operator"; any of the five left null
     * is dropped from the query string.
     */
    @GET("/user/v2/properties")
    Call<PropertiesData> propertiesRequest(@Query("clientKey") String clientKey, @Query("language") String language,
                                           @Query("network") String networkType, @Query("operator") String operatorName,
                                           @Query("macId") String macId);

    /**
     * All fourteen parameters are strings, the paging values included, so numbers must be
     * formatted by the caller; each null one is dropped from the query string.
     */
    @GET("/user/v2/campaign")
    Call<BaseResponseData> campaignInfo(@Query("userId") String userId, @Query("channel") String channel,
                                        @Query("region") String region, @Query("platform") String platform,
                                        @Query("deviceId") String deviceId, @Query("appVersion") String appVersion,
                                        @Query("pageSize") String pageSize, @Query("pageNumber") String pageNumber,
                                        @Query("sortOrder") String sortOrder, @Query("filter") String filter,
                                        @Query("startDate") String startDate, @Query("endDate") String endDate,
                                        @Query("format") String format, @Query("authToken") String authToken);

    /**
     * Each of productId, packageId, channelId and deviceId has an "Alt" twin field, giving ten
     * fields in all; any passed as null is simply not sent.
     */
    @FormUrlEncoded
    @POST("/user/v2/billing/subscribe")
    Call<BaseResponseData> subscriptionRequest(@Field("clientKey") String clientKey, @Field("productId") String productId,
                                               @Field("packageId") String packageId, @Field("channelId") String channelId,
                                               @Field("productIdAlt") String productIdAlt, @Field("packageIdAlt") String packageIdAlt,
                                               @Field("channelIdAlt") String channelIdAlt, @Field("couponCode") String couponCode,
                                               @Field("deviceId") String deviceId, @Field("deviceIdAlt") String deviceIdAlt);

    /**
     * The reply is parsed into its own response type rather than BaseResponseData.
     */
    @GET("/user/v2/packs/subscribed")
    Call<MySubscribedPacksResponseData> subscribedPacksRequest(@Query("clientKey") String clientKey);

    /**
     * Sends clientKey, packageId, userId and paySource as form fields.
     */
    @FormUrlEncoded
    @POST("/user/v2/packs/unsubscribe")
    Call<BaseResponseData> unsubscribeRequest(@Field("clientKey") String clientKey, @Field("packageId") String packageId,
                                              @Field("userId") String userId, @Field("paySource") String paySource);

    /**
     * clientKey goes in the query here, while the menu, carousel, detail and filter requests send
     * it as a header.
     */
    @GET("/content/v2/packages")
    Call<PackageData> allPacksRequest(@Query("clientKey") String clientKey, @Header("Cache-Control") String cache);

    /**
     * group fills the {group} segment and Retrofit URL-encodes it; a null path value makes
     * Retrofit throw instead of sending the request.
     */
    @GET("/content/v2/menu/{group}")
    Call<CarouselInfoResponseData> menuListRequest(@Header("clientKey") String clientKey, @Path("group") String group,
                                                   @Query("page") int page);

    /**
     * page and pageSize are primitive ints, so both are always in the query.
     */
    @GET("/content/v2/carousel/{name}")
    Call<CardResponseData> carouselRequest(@Header("clientKey") String clientKey, @Path("name") String name,
                                           @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * level is a string query parameter; passing null drops it from the URL.
     */
    @GET("/content/v2/contentDetail/{id}")
    Call<CardResponseData> contentDetail(@Header("clientKey") String clientKey, @Path("id") String contentId,
                                         @Query("level") String level);

    /**
     * count and page are ints and always sent; query, filter and level are dropped when null.
     */
    @GET("/content/v2/search")
    Call<CardResponseData> searchRequest(@Query("clientKey") String clientKey, @Query("query") String query,
                                         @Query("filter") String filter, @Query("level") String level,
                                         @Query("count") int count, @Query("page") int page);

    /**
     * section fills the path segment and must not be null.
     */
    @GET("/content/v2/filters/{section}")
    Call<GenreFilterData> genreFilterRequest(@Header("clientKey") String clientKey, @Path("section") String section);

    /**
     * The reply is a generic ValuesResponse of comment items; count and startIndex are ints and
     * always sent.
     */
    @GET("/content/v2/comments/{contentId}")
    Call<ValuesResponse<CardDataCommentsItem>> commentsRequest(@Path("contentId") String contentId,
                                                               @Query("type") String type,
                                                               @Query("clientKey") String clientKey,
                                                               @Query("count") int count,
                                                               @Query("startIndex") int startIndex);

    /**
     * The message text is sent as the "comment" form field.
     */
    @FormUrlEncoded
    @POST("/content/v2/comments/{contentId}")
    Call<BaseResponseData> sendCommentMessage(@Path("contentId") String contentId, @Field("clientKey") String clientKey,
                                              @Field("type") String type, @Field("comment") String message,
                                              @Field("userToken") String userToken);

    /**
     * Same path as the overload above, but sends "kind" and an int "rating" in place of comment
     * text, so the chosen overload decides the shape of the form body.
     */
    @FormUrlEncoded
    @POST("/content/v2/comments/{contentId}")
    Call<BaseResponseData> sendCommentMessage(@Path("contentId") String contentId, @Field("clientKey") String clientKey,
                                              @Field("type") String type, @Field("kind") String kind,
                                              @Field("rating") int rating, @Field("userToken") String userToken);

    /**
     * First of four variants of the same /epg/v2/channels query; pageSize is sent as "count",
     * pageIndex as "startIndex" and fromDate and toDate as "startDate" and "endDate".
     */
    @GET("/epg/v2/channels")
    Call<CardResponseData> epgList(@Query("clientKey") String clientKey, @Query("channelId") String channelId,
                                   @Query("startDate") String fromDate, @Query("endDate") String toDate,
                                   @Query("count") int pageSize, @Query("startIndex") int pageIndex,
                                   @Query("timeZone") String timeZone, @Query("genre") String genre,
                                   @Query("language") String language);

    /**
     * Same as epgList plus a "pastEpg" string, which is dropped when null.
     */
    @GET("/epg/v2/channels")
    Call<CardResponseData> epgListWithPastEpg(@Query("clientKey") String clientKey, @Query("channelId") String channelId,
                                              @Query("startDate") String fromDate, @Query("endDate") String toDate,
                                              @Query("count") int pageSize, @Query("startIndex") int pageIndex,
                                              @Query("timeZone") String timeZone, @Query("genre") String genre,
                                              @Query("language") String language, @Query("pastEpg") String pastEpg);

    /**
     * Same as epgList plus "imageSize" and "imageType".
     */
    @GET("/epg/v2/channels")
    Call<CardResponseData> epgCircleList(@Query("clientKey") String clientKey, @Query("channelId") String channelId,
                                         @Query("startDate") String fromDate, @Query("endDate") String toDate,
                                         @Query("count") int pageSize, @Query("startIndex") int pageIndex,
                                         @Query("timeZone") String timeZone, @Query("genre") String genre,
                                         @Query("language") String language, @Query("imageSize") String imageSize,
                                         @Query("imageType") String imageType);

    /**
     * Combines the two variants above: the image parameters and "pastEpg" together.
     */
    @GET("/epg/v2/channels")
    Call<CardResponseData> epgCircleListWithPastEPG(@Query("clientKey") String clientKey, @Query("channelId") String channelId,
                                                    @Query("startDate") String fromDate, @Query("endDate") String toDate,
                                                    @Query("count") int pageSize, @Query("startIndex") int pageIndex,
                                                    @Query("timeZone") String timeZone, @Query("genre") String genre,
                                                    @Query("language") String language, @Query("imageSize") String imageSize,
                                                    @Query("imageType") String imageType, @Query("pastEpg") String pastEpg);

    /**
     * Guide of one channel: the id is a path segment and clientKey a header; parameter order
     * differs from the list variants, but Retrofit names each value by its annotation, so only the
     * Java call order is affected.
     */
    @GET("/epg/v2/channel/{channelId}")
    Call<CardResponseData> channelEPG(@Header("clientKey") String clientKey, @Path("channelId") String channelId,
                                      @Query("startDate") String fromDate, @Query("endDate") String toDate,
                                      @Query("timeZone") String timeZone, @Query("count") int pageSize,
                                      @Query("startIndex") int pageIndex);

    /**
     * Both ids fill path segments, so neither may be null.
     */
    @GET("/epg/v2/program/{channelId}/{programId}")
    Call<CardResponseData> programDetail(@Header("clientKey") String clientKey, @Path("channelId") String channelId,
                                         @Path("programId") String programId);
}
