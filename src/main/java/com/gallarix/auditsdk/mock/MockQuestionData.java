/*
 * Builds a fixed list of question items by parsing embedded JSON responses, each shaped like
 * MockResponse. Only the data object of each response, a QuestionItem, is kept. Parsing happens
 * once in the constructor, in array order, and getQuestion hands items out by index. Any missing
 * entry is replaced by a generated placeholder, so callers never receive null.
 */
package com.gallarix.auditsdk.mock;

import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.util.JsonUtils;
import com.gallarix.auditsdk.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MockQuestionData implements Serializable{
    /**
     * Three canned responses. Each has a code, a message and a data object holding the question
     * text, two options named A and B, a sequence number sn and identifier fields. Array position
     * fixes the index later used by getQuestion.
     */
    private final String[] rawQuestions = new String[]{
            "{\"code\":\"000000\",\"data\":{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"code\":\"5e8634de6bcb4a5b9216785ba4b569d5\",\"optional\":1,\"options\":[{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"5e8634de6bcb4a5b9216785ba4b569d5\",\"content\":\"未发现明显异常\",\"name\":\"A\",\"orderNo\":\"20190310150425406397484\"},{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"5e8634de6bcb4a5b9216785ba4b569d5\",\"content\":\"有异常\",\"name\":\"B\",\"orderNo\":\"20190310150425406397484\"}],\"orderNo\":\"20190310150425406397484\",\"paramCode\":\"b229d842a31a470083503249a6771f81\",\"qStart\":1552293243046,\"qaStatus\":\"0\",\"qaType\":1,\"question\":\"您有几个手机号码在使用呢？\",\"questionType\":1,\"sn\":3,\"timestamp\":\"1552293243046\"},\"message\":\"请求成功\"}",
            "{\"code\":\"000000\",\"data\":{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"code\":\"8c0636c4dcbf432682d3a1648d156fb6\",\"optional\":1,\"options\":[{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"8c0636c4dcbf432682d3a1648d156fb6\",\"content\":\"未发现明显异常\",\"name\":\"A\",\"orderNo\":\"20190310150425406397484\"},{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"8c0636c4dcbf432682d3a1648d156fb6\",\"content\":\"有异常\",\"name\":\"B\",\"orderNo\":\"20190310150425406397484\"}],\"orderNo\":\"20190310150425406397484\",\"paramCode\":\"9fc71d99607b4d47806f88440e5545ef\",\"qStart\":1552293246712,\"qaStatus\":\"0\",\"qaType\":1,\"question\":\"请问您营业执照上注册的单位名称是\",\"questionType\":1,\"sn\":4,\"timestamp\":\"1552293246712\"},\"message\":\"请求成功\"}",
            "{\"code\":\"000000\",\"data\":{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"code\":\"98ed1ee9e5fb405689734a4cfdaae586\",\"optional\":1,\"options\":[{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"98ed1ee9e5fb405689734a4cfdaae586\",\"content\":\"未发现明显异常\",\"name\":\"A\",\"orderNo\":\"20190310150425406397484\"},{\"auditNo\":\"e5a81ac865354b199987e450576e1b2b\",\"bodyCode\":\"98ed1ee9e5fb405689734a4cfdaae586\",\"content\":\"有异常\",\"name\":\"B\",\"orderNo\":\"20190310150425406397484\"}],\"orderNo\":\"20190310150425406397484\",\"paramCode\":\"0cb1e2a4ec044e5b9e66e83f17f1d943\",\"qStart\":1552293325803,\"qaStatus\":\"0\",\"qaType\":1,\"question\":\"请问您身份证号码后四位是多少\",\"questionType\":1,\"sn\":5,\"timestamp\":\"1552293325803\"},\"message\":\"请求成功\"}"
    };

    /**
     * Parsed items in the same order as rawQuestions, so index 0 is the first string and the list
     * holds three entries after construction.
     */
    private List<QuestionItem> questions = new ArrayList<>();
    public MockQuestionData(){
        for (String s : rawQuestions) {
            // Each string is parsed into a MockResponse and logged whole, but only its data part
            // is stored; the code and message envelope fields are dropped.
            MockResponse data = JsonUtils.fromJson(s, MockResponse.class);
            Logger.info("MockQuestionData", "data=" + data.toString());
            questions.add(data.data);
        }
    }

    /**
     * Returns the item at index i. An out-of-range index such as 3 or -1 makes get throw, which is
     * caught and printed, and a stored null is handled the same way. Either case falls through to
     * the placeholder below.
     */
    public QuestionItem getQuestion(int i){
        QuestionItem data = null;
        try {
            data = questions.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(data == null){
            // The placeholder carries only a question text and the code "1"; its other fields are
            // left unset.
            data = new QuestionItem();
            data.question = "测试问题";
            data.code = "1";
        }
        return data;
    }
}
