/*
 * Declares, as a Retrofit 1 interface, the server calls for login, profile and avatar upload,
 * UMoney balance and detail, repair orders, order comments and invoice pictures; Retrofit builds
 * the implementation, and each annotation maps a method to one HTTP request. Every method returns
 * void and takes a Callback last, so the request runs asynchronously and the parsed response
 * reaches the callback's success or failure method rather than being returned. Every call sends
 * deviceToken, appVersion and isLogin, and all but CheckLogin also send userID.
 */
package com.elvero.ftit.elvero.service;

import com.elvero.ftit.elvero.model.APIModel;
import com.elvero.ftit.elvero.model.UMoneyDetailModel;
import com.elvero.ftit.elvero.model.UMoneyModel;
import com.elvero.ftit.elvero.model.UserDataModel;
import com.elvero.ftit.elvero.model.UserLogionModel;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface UserService {
    /**
     * Sends all five values as URL query parameters of a GET and maps the response onto
     * UserDataModel, while most of the other calls answer with APIModel.
     */
    @GET("/Login/CheckLogin")
    void CheckLogin(
            @Query("telephone")   String        telephone,
            @Query("password")    String        password,
            @Query("deviceToken") String        deviceToken,
            @Query("appVersion")  String        appVersion,
            @Query("isLogin")     int           isLogin,
            Callback<UserDataModel> cb);

    @FormUrlEncoded
    @POST("/Login/UserLogin")
    void UserLogin(@Field("loginData") HashMap<String,List<UserLogionModel>> loginData,
                    @Field("userID")     int userID,
                    @Field("deviceToken") String deviceToken,
                    @Field("appVersion")  String appVersion,
                    @Field("isLogin")     int isLogin,
                    Callback<APIModel> cb);

    @Multipart
    @POST("/Login/UploadUserAvatar")
    void getUploadBarPhoto(@Part("avatarURL") TypedFile typedFile,
                           @Part("userID") int userID,
                           @Part("deviceToken") String deviceToken,
                           @Part("appVersion") String appVersion,
                           @Part("isLogin") int isLogin,
                           Callback<APIModel> cb);

    /**
     * Sends the avatar file together with sex and nickName in one multipart request, to a /Setting
     * path, whereas getUploadBarPhoto sends only the avatar.
     */
    @Multipart
    @POST("/Setting/UploadUserDetail")
    void UploadUserDetail(@Part("avatarURL") TypedFile typedFile,
                     @Part("userID") int userID,
                     @Part("sex") int sex,
                     @Part("nickName") String nickName,
                     @Part("deviceToken") String deviceToken,
                     @Part("appVersion") String appVersion,
                     @Part("isLogin") int isLogin,
                     Callback<APIModel> cb);

    @GET("/Setting/GetUMoney")
    void GetUMoney(@Query("userID") int userID,
                   @Query("deviceToken") String deviceToken,
                   @Query("appVersion") String appVersion,
                   @Query("isLogin") int isLogin,
                   Callback<UMoneyModel> cb);

    /**
     * Takes exactly four file parts, file1 to file4, alongside the car and contact text;
     * refundTitle is typed as a double and repairShopID as a String, so callers must pass values
     * of those types.
     */
    @Multipart
    @POST("/RepairShops/CreateOrder")
    void CreateOrder(
            @Part("carBrand") String carBrand,
            @Part("carDescription") String carDescription,
            @Part("carModel") String carModel,
            @Part("contactName") String contactName,
            @Part("contactPhone") String contactPhone,
            @Part("preorderDate") String preorderDate,
            @Part("file1") TypedFile typedFile1,
            @Part("file2") TypedFile typedFile2,
            @Part("file3") TypedFile typedFile3,
            @Part("file4") TypedFile typedFile4,
            @Part("refundTitle") double refundTitle,
            @Part("repairShopID") String repairShopID,
            @Part("userID") int userID,
            @Part("deviceToken") String deviceToken,
            @Part("appVersion") String appVersion,
            @Part("isLogin") int isLogin,
            Callback<APIModel> cb);
    /**
     * Sends the same four values as GetUMoney, but the response is parsed as UMoneyDetailModel.
     */
    @GET("/Setting/GetUMoneyDetail")
    void GetUMoneyDetail(@Query("userID") int userID,
                         @Query("deviceToken") String deviceToken,
                         @Query("appVersion") String appVersion,
                         @Query("isLogin") int isLogin,
                         Callback<UMoneyDetailModel> cb);

    /**
     * orderState is an int here but a String in getUploadFpWxd, though both calls send it under
     * the same part name.
     */
    @Multipart
    @POST("/Setting/UserCommentOrder")
    void UserCommentOrder(@Part("img1") TypedFile img1,
                     @Part("img2") TypedFile img2,
                     @Part("img3") TypedFile img3,
                     @Part("img4") TypedFile img4,
                     @Part("comment") String comment,
                     @Part("orderID") String orderID,
                     @Part("repairShopID") String repairShopID,
                     @Part("stars") int stars,
                     @Part("orderState") int orderState,
                     @Part("userID") int userID,
                     @Part("deviceToken") String deviceToken,
                     @Part("appVersion") String appVersion,
                     @Part("isLogin") int isLogin,
                     Callback<APIModel> cb);
    /**
     * Accepts eight image parts, img1 to img8, posted to /Setting/UploadInvoicePic together with
     * the comment and order fields.
     */
    @Multipart
    @POST("/Setting/UploadInvoicePic")
    void getUploadFpWxd(@Part("img1") TypedFile typedFile1,
                        @Part("img2") TypedFile typedFile2,
                        @Part("img3") TypedFile typedFile3,
                        @Part("img4") TypedFile typedFile4,
                        @Part("img5") TypedFile typedFile5,
                        @Part("img6") TypedFile typedFile6,
                        @Part("img7") TypedFile typedFile7,
                        @Part("img8") TypedFile typedFile8,
                        @Part("comment") String comment,
                        @Part("orderID") String orderID,
                        @Part("orderState") String orderState,
                        @Part("userID") int userID,
                        @Part("deviceToken") String deviceToken,
                        @Part("appVersion") String appVersion,
                        @Part("isLogin") int isLogin,
                        Callback<APIModel> cb);
}
