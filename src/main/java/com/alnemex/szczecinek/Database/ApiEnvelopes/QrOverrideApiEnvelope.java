/*
 * Holds one QR-override response: a list of QrOverride records in data, plus last_call and sign.
 * These are exposed only through plain getters and setters, and data stays null until set.
 */
package com.alnemex.szczecinek.Database.ApiEnvelopes;

import com.alnemex.szczecinek.Database.Model.QrOverride;

import java.util.List;

public class QrOverrideApiEnvelope {

    private int last_call;
    private String sign;
    private List<QrOverride> data;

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


    public List<QrOverride> getData() {
        return data;
    }

    public void setData(List<QrOverride> data) {
        this.data = data;
    }
}
