package com.elvalio.itelmobiledialer.newMessaging;

import java.io.Serializable;

/**
 * One IM transaction as MessageProcessor queues it (and stores it in MSG_QUEUE.txt).
 */
public class Message implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String callID;
    public boolean isSuccessful;
    public String msgContent;
    public MessageType msgType;
    public boolean multiPart;
    public String multiPartNumber;
    private String fromUser;
    private String fromTag;
    private String toTag;
    private String user;
    private String groupId = "";
    private String groupName = "";
    private String groupMembers;
    private String branch;
    private MessageStatus msgStatus;
    private int sequenceNumber;
    private long timeStamp;

    /**
     * MessageProcessor.run() switches on these ordinals: 1 send, 2 reply 200 to a received
     * message, 7 send ACK, 9 and 11 group requests sent, 10 reply to a group subscribe, 12 reply to
     * a group update. Keep the order.
     */
    public enum MessageType {
        IM_100_TRYING, IM_SEND, IM_RECEIVE, IM_200_OK_RECV, IM_404_NOT_FOUND, IM_ACK_RECV,
        IM_200_OK_SEND, IM_ACK_SEND, IM_404_SEND, IM_GROUP_SUBSCRIBE_SEND, IM_GROUP_SUBSCRIBE_RECV,
        IM_GROUP_UPDATE_SEND, IM_GROUP_UPDATE_RECV
    }

    public enum MessageStatus {
        IM_SEND_TRYING, IM_GROUP_CREATE, IM_GROUP_QUERY, IM_GROUP_LEAVE, IM_GROUP_UPDATE_ADD,
        IM_GROUP_UPDATE_REMOVE, IM_GROUP_UPDATE_SUBJECT_CHANGE
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void setCallID(String callID) { this.callID = callID; }
    public void setFromUser(String fromUser) { this.fromUser = fromUser; }
    public void setFromTag(String fromTag) { this.fromTag = fromTag; }
    public void setMsgContent(String msgContent) { this.msgContent = msgContent; }
    public void setToTag(String toTag) { this.toTag = toTag; }
    public void setUser(String user) { this.user = user; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public void setGroupMembers(String groupMembers) { this.groupMembers = groupMembers; }
    public void setBranch(String branch) { this.branch = branch; }
    public void setMsgStatus(MessageStatus msgStatus) { this.msgStatus = msgStatus; }
    public void setMsgType(MessageType msgType) { this.msgType = msgType; }
    public void setSequenceNumber(int sequenceNumber) { this.sequenceNumber = sequenceNumber; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

    public String getCallID() { return callID; }
    public String getFromUser() { return fromUser; }
    public String getUser() { return user; }
    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public String getGroupMembers() { return groupMembers; }
    public String getMsgContent() { return msgContent; }
    public long getTimeStamp() { return timeStamp; }
    public MessageStatus getMsgStatus() { return msgStatus; }
    public String getFromTag() { return fromTag; }
    public String getToTag() { return toTag; }
    public String getBranch() { return branch; }
    public int getSequenceNumber() { return sequenceNumber; }
}
