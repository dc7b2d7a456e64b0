/*
 * Parses raw JSON strings with HomeResponse.createBaseResponse and
 * TestResponse.createBaseResponse, then checks the shared isValid and errorMsg fields and the list
 * each subclass holds.
 */
package com.galnera.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnera.bean.Category;

import org.junit.Test;

/** A response body parsed through GsonParser into the fields its SerializedField names. */
public class HomeResponseTest {

    @Test
    public void homeAndTestResponsesFillTheirAnnotatedFields() {
        // getHomes returns the two "result" entries even though the body also carries an empty
        // "homes" array, so that list is bound to the "result" key.
        HomeResponse home = (HomeResponse) HomeResponse.createBaseResponse("{\"isValid\":true,\"errorMsg\":\"\","
                + "\"result\":[{\"id\":\"1\",\"name\":\"水果\",\"imgUrl\":\"a.png\",\"parentId\":\"0\",\"sort\":2},"
                + "{\"id\":\"11\",\"name\":\"苹果\",\"parentId\":\"1\",\"sort\":1}],\"homes\":[]}");
        assertTrue(home.isValid);
        assertEquals("", home.errorMsg);
        assertEquals(2, home.getHomes().size());
        Category apple = home.getHomes().get(1);
        assertEquals("苹果", apple.getName());
        assertEquals("1", apple.getParentId());
        assertEquals(1, apple.getSort());
        // The second category has no imgUrl in the JSON, and the field stays null after parsing.
        assertNull(apple.getImgUrl());

        TestResponse test = (TestResponse) TestResponse.createBaseResponse(
                "{\"isValid\":false,\"errorMsg\":\"暂无数据\",\"rows\":[{},{}],\"test\":[{}]}");
        assertFalse(test.isValid);
        assertEquals("暂无数据", test.errorMsg);
        // "rows" has two entries and "test" has one; getTest returns two, so it reads "rows".
        assertEquals(2, test.getTest().size());
        // An empty body yields null instead of a response.
        assertNull(TestResponse.createBaseResponse(""));
    }
}
