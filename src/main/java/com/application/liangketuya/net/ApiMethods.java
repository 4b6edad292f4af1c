/*
 * Builds one Retrofit client for the course server on first use and exposes its three endpoints as
 * static methods that take an Observer. Each call goes through getApiService, then subscribe.
 * subscribe runs the request on RxJava's io scheduler and hands the reply to the observer on the
 * main thread. Only the scalars converter is installed, so the observer gets the raw body text and
 * must parse it itself.
 */
package com.application.liangketuya.net;

import com.application.liangketuya.R;
import com.application.liangketuya.base.BaseApplication;
import com.application.liangketuya.utlis.AppUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The course server's calls. Each sends the stored login token and delivers the reply on the main
 * thread.
 */
public class ApiMethods {

    /**
     * Every endpoint returns Observable<String> because ScalarsConverterFactory is the only
     * converter; typed bodies would have no converter.
     */
    interface ApiService {
        @GET("course/plan")
        Observable<String> coursePlan(@Query("courseId") String courseId);

        @GET("course/myPlan")
        Observable<String> myCoursePlan(@Query("orderId") String orderId, @Query("courseId") String courseId);

        /**
         * Retrofit requires FormUrlEncoded for Field parameters and fails when the interface is
         * created if it is missing.
         */
        @FormUrlEncoded
        @POST("course/study")
        Observable<String> myCourseStudy(@Field("planId") String planId, @Field("orderId") String orderId, @Field("courseId") String courseId);
    }

    private static ApiService apiService;

    /**
     * synchronized so that concurrent first calls build a single client. The base URL comes from
     * the base_url resource, so the application context must already be set.
     */
    private static synchronized ApiService getApiService() {
        if (apiService == null) {
            // The interceptor calls getToken on every request, not once, so a later sign-in or
            // sign-out applies to the next call. That database read runs on the io thread that
            // executes the request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("token", AppUtils.getToken()).build()))
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(BaseApplication.getContext().getString(R.string.base_url))
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    private static void subscribe(Observable<String> observable, Observer<String> observer) {
        // subscribeOn moves the network call off the caller's thread. observeOn delivers onNext
        // and onError on the main thread, so observers may touch views directly.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public static void coursePlan(String courseId, Observer<String> observer) {
        subscribe(getApiService().coursePlan(courseId), observer);
    }

    public static void myCoursePlan(String orderId, String courseId, Observer<String> observer) {
        subscribe(getApiService().myCoursePlan(orderId, courseId), observer);
    }

    public static void myCourseStudy(String planId, String orderId, String courseId, Observer<String> observer) {
        subscribe(getApiService().myCourseStudy(planId, orderId, courseId), observer);
    }
}
