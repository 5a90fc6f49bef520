/*
 * Retrofit interface for listing and searching Unsplash photos. Both calls page through their
 * results with page and per_page query parameters, and search returns a results wrapper rather
 * than a plain list.
 */
package com.norviro.hubitat.api.endpoints;

import com.norviro.hubitat.api.models.UnsplashPhoto;
import com.norviro.hubitat.api.models.UnsplashSearchResults;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UnsplashEndpoints {
    /**
     * get list of photos
     */
    @GET("photos")
    Call<List<UnsplashPhoto>> getPhotos(@Query("page") int page, @Query("per_page") int per_page);

    /**
     * search for photos
     */
    @GET("search/photos")
    Call<UnsplashSearchResults> searchPhotos(@Query("query") String searchText, @Query("page") int page, @Query("per_page") int per_page);

}
