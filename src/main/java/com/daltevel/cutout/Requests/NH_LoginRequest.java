/*
 * Posts caller-supplied form fields to the LOGIN endpoint under a given base URL and returns the
 * raw reply text. The body is sent as application/x-www-form-urlencoded. The reply is only trimmed
 * and stripped of U+FEFF, not parsed.
 */
package com.daltevel.cutout.Requests;

import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_RetryPolicy;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

public class NH_LoginRequest extends SpringAndroidSpiceRequest<String> {
    private String baseUrl;
    private MultiValueMap<String, String> bodyParameters;

    public NH_LoginRequest(String baseUrl, MultiValueMap<String, String> bodyParameters) {
        super(String.class);
        this.baseUrl = baseUrl;
        this.bodyParameters = bodyParameters;

        setRetryPolicy(new NH_RetryPolicy());
        setPriority(PRIORITY_HIGH);
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        // Connection: close asks the server to end the connection after this reply.
        headers.add("Connection", "close");
        headers.add("Content-Length", String.valueOf(bodyParameters.toString().getBytes().length));
        headers.add("Content-Type", "application/x-www-form-urlencoded");
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(bodyParameters, headers);
        // baseUrl is passed to LOGIN.url to form the endpoint address.
        String responseString = getRestTemplate().postForObject(NH_BackendSettings.LOGIN.url(baseUrl), requestEntity, String.class);
        responseString = responseString.trim().replace("\uFEFF", "");

        return responseString;
    }

    /**
     * Every login request shares this key, whatever fields it sends.
     */
    public String createCacheKey() {
        return "NH_LoginRequest";
    }
}
