package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One food search, as posted to v2/food/searchterm: the text searched for and the ids of the
 * foods picked from its results.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CaloriesSearchLog {

    @JsonProperty("term")
    public String term;

    @JsonProperty("item_ids")
    public List<String> itemIds = new ArrayList<>();
}
