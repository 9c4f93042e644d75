/*
 * Holds one museum-events response: a list of MuseumEvent records in data, plus last_call and
 * sign. These are exposed only through plain getters and setters, and data stays null until set.
 */
package com.alnemex.szczecinek.Database.ApiEnvelopes;

import com.alnemex.szczecinek.Database.Model.MuseumEvent;

import java.util.List;

public class MuseumEventApiEnvelope {

    private int last_call;
    private String sign;
    private List<MuseumEvent> data;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getLast_call() {
        return last_call;
    }

    public void setLast_call(int last_call) {
        this.last_call = last_call;
    }


    public List<MuseumEvent> getData() {
        return data;
    }

    public void setData(List<MuseumEvent> data) {
        this.data = data;
    }
}
