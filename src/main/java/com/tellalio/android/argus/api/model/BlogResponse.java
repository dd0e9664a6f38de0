/*
 * Wraps a list of articles; the final, pre-created list is never null.
 */
package com.tellalio.android.argus.api.model;

import java.util.ArrayList;
import java.util.List;

public class BlogResponse
{
    public final List<Article> pages = new ArrayList<>();
}
