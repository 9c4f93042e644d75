package com.alnemex.szczecinek.Database.ApiEnvelopes;

import java.util.List;

/**
 * Response body of ApiService.getAvailableLanguages: the museum's language tags (e.g. "pl-PL") in
 * data, plus last_call and sign.
 */
public class AvailableLanguagesEnvelope {

    private int last_call;
    private String sign;
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
