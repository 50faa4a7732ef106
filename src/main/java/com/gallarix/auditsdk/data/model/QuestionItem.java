/*
 * Serializable record of one audit question, tied to an order and audit number, holding its
 * parameter and calculation fields and a list of options.
 */
package com.gallarix.auditsdk.data.model;

import java.io.Serializable;
import java.util.List;

public class QuestionItem implements Serializable {
    public long id;
    public String orderNo;
    public String auditNo;
    public int sn;
    public String code;
    public String question;
    public int questionType;
    public String timestamp;
    public String orderType; //工单类型
    public String paramCode;
    public String paramName;//问题标题名称
    public String paramVal;
    public String calcOpt;//问题形式
    public String calcVal;
    public String qaStatus;
    public List<Option> options;

    /**
     * The string form lists only order number, audit number, sn, question type, question text and
     * timestamp; every other field is left out.
     */
    @Override
    public String toString() {
        return "QuestionItem{" +
                "orderNo='" + orderNo + '\'' +
                ", auditNo='" + auditNo + '\'' +
                ", sn=" + sn +
                ", questionType=" + questionType +
                ", question='" + question + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
