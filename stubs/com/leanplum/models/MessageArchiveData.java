// Stand-in for Leanplum's MessageArchiveData: the data of a message shown.
package com.leanplum.models;

import java.util.Date;

public class MessageArchiveData {
    public String messageID;
    public String messageBody;
    public String recipientUserID;
    public Date deliveryDateTime;

    public MessageArchiveData(String messageID, String messageBody, String recipientUserID, Date deliveryDateTime) {
        this.messageID = messageID;
        this.messageBody = messageBody;
        this.recipientUserID = recipientUserID;
        this.deliveryDateTime = deliveryDateTime;
    }
}
