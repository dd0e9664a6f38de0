/*
 * Serializable holder for a FoodSearchData list. The no-argument constructor starts with an empty
 * list, while the other constructor and setList keep whatever list is given, including null.
 */
package com.tellalio.android.argus.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataWrapper implements Serializable {
    public DataWrapper(){}
    private List<FoodSearchData> list = new ArrayList<>();
    public DataWrapper(List<FoodSearchData> list){this.list=list;}
    public List<FoodSearchData> getList() {
        return list;
    }
    public void setList(List<FoodSearchData> list) {
        this.list = list;
    }
}
