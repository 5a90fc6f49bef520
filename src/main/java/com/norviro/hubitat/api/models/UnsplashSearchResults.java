/*
 * Holds one page of photo search results, along with the overall total and page count.
 */
package com.norviro.hubitat.api.models;

import java.util.List;

public class UnsplashSearchResults {
    public int total;
    public int total_pages;
    // results (list of photos)
    public List<UnsplashPhoto> results;
}
