/*
 * Declares the Retrofit endpoints for events, booths, agendas, promotions, galleries, Q&A and
 * questionnaires; Retrofit generates the implementation, and each method maps to one HTTP request.
 * @Query values go into the URL, @FormUrlEncoded POSTs send @Field values as a form body, and
 * postQuestionAnswer has its AnswerSet encoded as the body by the configured converter. Most
 * methods return Call for explicit execution, while three reuse a path to return an RxJava
 * Observable for use in streams.
 */
package com.zendalix.enjoin.api;

import com.zendalix.enjoin.model.AgendaInfo;
import com.zendalix.enjoin.model.AnswerSet;
import com.zendalix.enjoin.model.Attendee;
import com.zendalix.enjoin.model.BoothInfo;
import com.zendalix.enjoin.model.Brochure;
import com.zendalix.enjoin.model.Category;
import com.zendalix.enjoin.model.Data;
import com.zendalix.enjoin.model.EventAgenda;
import com.zendalix.enjoin.model.EventDashboardItem;
import com.zendalix.enjoin.model.EventFloor;
import com.zendalix.enjoin.model.EventInfo;
import com.zendalix.enjoin.model.EventListItem;
import com.zendalix.enjoin.model.EventTicket;
import com.zendalix.enjoin.model.GalleryItem;
import com.zendalix.enjoin.model.Promotion;
import com.zendalix.enjoin.model.PromotionCode;
import com.zendalix.enjoin.model.PromotionDetail;
import com.zendalix.enjoin.model.QuestionInSession;
import com.zendalix.enjoin.model.QuestionSet;
import com.zendalix.enjoin.model.Review;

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

public interface EventInterface {
    /**
     * Paths begin with "/", so Retrofit resolves them against the host of the base URL and drops
     * any path the base URL carries.
     */
    @GET("/api/v3/event/dashboard")
    Call<EventDashboardItem> getEventDashboard(@Query("id") String id);

    /**
     * Same request as getEventDashboard, but returned as an Observable, so the request runs on
     * subscription rather than on this call.
     */
    @GET("/api/v3/event/dashboard")
    Observable<EventDashboardItem> getEventDashboardObservable(@Query("id") String id);

    @GET("/api/v3/event/info")
    Call<EventInfo> getEventInfo(@Query("id") String id);

    @GET("/api/v3/event/booth")
    Call<ArrayList<EventFloor>> getEventBooths(@Query("id") String id);

    @GET("/api/v3/event/agenda")
    Call<ArrayList<EventAgenda>> getEventAgenda(@Query("id") String id);

    @GET("/api/v3/Event/Ticket")
    Call<ArrayList<EventTicket>> getTicketList(@Query("id") String id);

    /**
     * Because page is a primitive int it is always sent, so page 0 goes out as page=0 instead of
     * being left out.
     */
    @GET("/api/v3/Event/Gallery")
    Call<ArrayList<GalleryItem>> getGallery(@Query("id") String id, @Query("page") int page);

    @GET("/api/v3/Event/Promotion")
    Call<ArrayList<Promotion>> getPromotionList(@Query("id") String id, @Query("page") int page);

    @GET("/api/v3/Promotion/Info")
    Call<PromotionDetail> getPromotionInfo(@Query("id") String id);

    @GET("/api/v3/redeem")
    Call<PromotionCode> getPromotionCode(@Query("id") String id);

    @FormUrlEncoded
    @POST("/api/v3/redeem/use")
    Call<ResponseBody> pushPromotionCode(
            @Field("id") String promotionId,
            @Field("code") String code);

    @GET("/api/v3/category/booth")
    Call<ArrayList<Category>> getCategoryBooth(@Query("id") String id);


    /**
     * The order of the annotations does not matter; this is a form POST like the others.
     */
    @POST("/api/v3/Request/Contact")
    @FormUrlEncoded
    Call<ResponseBody> requestContact(
            @Field("booth") String booth,
            @Field("name") String name,
            @Field("email") String email,
            @Field("telephone") String telephone,
            @Field("note") String note
    );

    /**
     * Save/Unsave, join/unjoin and WishList add/remove are paired endpoints that take the same id
     * field and return the raw, unparsed ResponseBody.
     */
    @FormUrlEncoded
    @POST("/api/v3/Event/Save")
    Call<ResponseBody> saveEvent(@Field("id") String id);

    @FormUrlEncoded
    @POST("/api/v3/Event/Unsave")
    Call<ResponseBody> unsaveEvent(@Field("id") String id);

    @GET("/api/v3/agenda/info")
    Call<AgendaInfo> getAgendaInfo(@Query("id") String id);

    @FormUrlEncoded
    @POST("/api/v3/event/join")
    Call<ResponseBody> joinEvent(@Field("id") String id);

    @FormUrlEncoded
    @POST("/api/v3/event/unjoin")
    Call<ResponseBody> unjoinEvent(@Field("id") String id);

    @FormUrlEncoded
    @POST("/api/v3/WishList/add")
    Call<ResponseBody> addWishList(@Field("id") String id);

    @FormUrlEncoded
    @POST("/api/v3/WishList/remove")
    Call<ResponseBody> removeWishList(@Field("id") String id);

    @FormUrlEncoded
    @POST("/api/v3/Agenda/QA/Vote")
    Call<ResponseBody> voteQuestion(@Field("id") String id);

    @GET("/api/v3/category/event")
    Call<ArrayList<Category>> getCategoryEvent();

    /**
     * Uses the v4 path, unlike the rest; the Observable and Call variants request the same URL.
     */
    @GET("/api/v4/exploreV2")
    Observable<ArrayList<Data>> getExploreListObservable(@Query("page") int page);

    @GET("/api/v4/exploreV2")
    Call<ArrayList<Data>> getExploreList(@Query("page") int page);

    @GET("/api/v3/MyEvent/UpcomingTicket")
    Call<ArrayList<EventListItem>> getEventUpcomingList(@Query("page") int page);

    @GET("/api/v3/MyEvent/Past")
    Call<ArrayList<EventListItem>> getEventPastList(@Query("page") int page);


    @GET("/api/v3/explore/search")
    Call<ArrayList<EventListItem>> getExploreMap(@Query("date") int date);


    /**
     * Retrofit drops a null name or category from the query string, so either filter can be left
     * out.
     */
    @GET("/api/v3/event/search")
    Call<ArrayList<EventListItem>> getEventSearch(
            @Query("page") int page,
            @Query("name") String name,
            @Query("category") String category);

    /**
     * As in getEventSearch, a null name or category is not sent.
     */
    @GET("/api/v3/booth/search")
    Call<ArrayList<EventFloor>> getBoothSearch(
            @Query("id") String id,
            @Query("name") String name,
            @Query("category") String category);

    @GET("/api/v3/Event/Attendee")
    Call<ArrayList<Attendee>> getAttendee(@Query("id") String id, @Query("page") int page);

    @GET("/api/v3/Event/Review")
    Call<ArrayList<Review>> getReview(@Query("id") String id);

    @GET("/api/v3/Agenda/QA/List")
    Call<ArrayList<QuestionInSession>> getQAList(
            @Query("id") String id,
            @Query("page") int page
    );

    /**
     * The reply is parsed as the created QuestionInSession.
     */
    @FormUrlEncoded
    @POST("/api/v3/Agenda/QA")
    Call<QuestionInSession> addNewQuestion(
            @Field("id") String agendaId,
            @Field("question") String question
    );

    /**
     * Event, booth and game questionnaires all come back as the same QuestionSet model.
     */
    @GET("/api/v3/event/question")
    Call<QuestionSet> getEventQuestion(@Query("id") String id);

    /**
     * The AnswerSet is encoded by the converter as the whole body, not as form fields.
     */
    @POST("/api/v3/question/answer")
    Call<ResponseBody> postQuestionAnswer(@Body AnswerSet answerSet);

    @GET("/api/v3/Exhibitor/info")
    Call<BoothInfo> getExhibitorInfo(@Query("id") String id);

    @GET("/api/v3/booth/question")
    Call<QuestionSet> getBoothQuestion(@Query("id") String id);

    @GET("/api/v3/event/game")
    Call<QuestionSet> getEventGameQuestion(@Query("id") String id);

    @GET("/api/v3/brochure/list")
    Call<ArrayList<Brochure>> getBrochureList(@Query("id") String id);

    /**
     * Observable form of getEventInfo on the same path.
     */
    @GET("/api/v3/event/info")
    Observable<EventInfo> getEventInfoObservable(@Query("id") String id);
}
