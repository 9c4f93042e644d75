/*
 * Holds a batch of AppLog entries in its data list. getData returns the live list and setData
 * stores the given list without copying, so LogHelper.sendLog can snapshot it and remove sent
 * entries in place.
 */
package com.alnemex.szczecinek.Logs;

import java.util.ArrayList;
import java.util.List;

public class ApiLogEnvelope {

    private List<AppLog> data;
    public ApiLogEnvelope() {
        this.data = new ArrayList<>();
    }

    public List<AppLog> getData() {
        return data;
    }

    public void setData(List<AppLog> data) {
        this.data = data;
    }

    public void addToData(AppLog data) {
        this.data.add(data);
    }

    public void clearData()
    {
        data.clear();
    }
}
