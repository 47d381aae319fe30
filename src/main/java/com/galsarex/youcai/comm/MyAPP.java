/*
 * Keeps the server endpoint addresses as application-wide state. They are set in onCreate and read
 * by screens through the getters, and the banner and recommend addresses can be replaced at run
 * time through their setters.
 */
package com.galsarex.youcai.comm;

import android.app.Application;

public class MyAPP extends Application {
    private String url_Update,
            url_Category,
            url_Banner;

    public String url_Recommend;

    /**
     * Application.onCreate runs before any activity is created, so activities calling these
     * getters see the values set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        url_Update = "http://api.shop.example:9001/update/appInfo.ashx";
        url_Category = "http://api.shop.example:9001/category/category.ashx";
        url_Banner = "http://api.shop.example:9001/ad/adBanner.ashx";
        url_Recommend = "http://api.shop.example:9001/ad/adRecommend.ashx";
    }

    public String getUrl_Update() {
        return url_Update;
    }

    public String getUrl_Category() {
        return url_Category;
    }

    public String getUrl_Recommend() {
        return url_Recommend;
    }

    public void setUrl_Recommend(String url_Recommend) {
        this.url_Recommend = url_Recommend;
    }

    public String getUrl_Banner() {
        return url_Banner;
    }

    public void setUrl_Banner(String url_Banner) {
        this.url_Banner = url_Banner;
    }
}
