/*
 * Envelope of one embedded question response: string code and message, plus the question parsed
 * into data. toString labels it DataMock for logging.
 */
package com.gallarix.auditsdk.mock;

import com.gallarix.auditsdk.data.model.QuestionItem;

import java.io.Serializable;

public class MockResponse implements Serializable {
    public String code;
    public String message;
    public QuestionItem data;

    @Override
    public String toString() {
        return "DataMock{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
