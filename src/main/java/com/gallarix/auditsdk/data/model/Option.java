/*
 * Serializable answer option for a question, with package-private fields and a short score.
 */
package com.gallarix.auditsdk.data.model;

import java.io.Serializable;

public class Option implements Serializable {
    String name;
    String content;
    short score;
    String auditNo;
    String orderNo;
    String bodyCode;
}
