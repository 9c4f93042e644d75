/*
 * Holds one art-works response: a list of ArtWork records in data, plus the last_call number and
 * sign string. These are exposed only through plain getters and setters, and data stays null until
 * set.
 */
package com.alnemex.szczecinek.Database.ApiEnvelopes;

import com.alnemex.szczecinek.Database.Model.ArtWork;

import java.util.List;

public class ArtEnvelope {

    private int last_call;

    private String sign;
    private List<ArtWork> data;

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


    public List<ArtWork> getData() {
        return data;
    }

    public void setData(List<ArtWork> data) {
        this.data = data;
    }
}
