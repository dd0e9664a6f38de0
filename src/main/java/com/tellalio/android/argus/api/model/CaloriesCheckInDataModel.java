package com.tellalio.android.argus.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The foods logged for one meal of a day and their calories in total.
 */
public class CaloriesCheckInDataModel {

    private List<FoodSearchData> data = new ArrayList<>();

    private Integer totalCal = 0;

    public List<FoodSearchData> getData() {
        return data;
    }

    public void setData(List<FoodSearchData> data) {
        this.data = data;
    }

    public Integer getTotalCal() {
        return totalCal;
    }

    public void setTotalCal(Integer totalCal) {
        this.totalCal = totalCal;
    }
}
