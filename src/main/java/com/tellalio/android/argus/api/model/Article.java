/*
 * Plain holder for one blog article's fields; permalinks starts as an empty final list.
 */
package com.tellalio.android.argus.api.model;

import java.util.ArrayList;
import java.util.List;

public class Article
{
    public String id;
    public final List<String> permalinks = new ArrayList<>(); 
    public String title; 
    public String subtitle; 
    public String category; 
    public String thumbnailImage; 
    public String authorImage; 
}
