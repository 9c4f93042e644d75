/*
 * Holds one museums response: a list of Museum records with last_call and sign. Its fields lack
 * private, so classes in this package can read them directly as well as through the accessors.
 */
package com.alnemex.szczecinek.Database.ApiEnvelopes;

import com.alnemex.szczecinek.Database.Model.Museum;

import java.util.List;

public class MuseumApiEnvelope {

    int last_call;

    String sign;
    List<Museum> data;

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

    public List<Museum> getData() {
        return data;
    }

    public void setData(List<Museum> data) {
        this.data = data;
    }
}
