/*
 * Parses a JSON body into a TestResponse through GsonParser, and createBaseResponse returns it as
 * a BaseResponse.
 */
package com.galnera.json;

import com.galnera.bean.Test;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TestResponse extends BaseResponse {
    public static BaseResponse createBaseResponse(String responseBody) {
        return createTestResponse(responseBody);
    }

    /**
     * This annotated field is bound by GsonParser, and its list comes from the JSON key "rows",
     * not "test".
     */
    @SerializedField(serializedName = "rows")
    private List<Test> test;

    public List<Test> getTest() {
        return test;
    }

    public void setTest(List<Test> test) {
        this.test = test;
    }

    public static TestResponse createTestResponse(String responseBody) {
        final Type type = new TypeToken<TestResponse>() {
        }.getType();
        return GsonParser.fromJson(responseBody, type);
    }
}
