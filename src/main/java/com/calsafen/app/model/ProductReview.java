/*
 * Gson-mapped product review holding the reviewer, score, text, chosen spec values, time, reply
 * and image strings. It adds helpers that test for images and for a non-blank reply, and a compact
 * toString that truncates the content.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductReview {

    @SerializedName("commentId")
    private String commentId;

    @SerializedName("memberId")
    private int memberId;

    @SerializedName("memberName")
    private String memberName;

    @SerializedName("memberAvatar")
    private String memberAvatar;

    /**
     * A float, so fractional scores map directly; it reads 0.0 when the key is absent.
     */
    @SerializedName("score")
    private float score;

    @SerializedName("content")
    private String content;

    @SerializedName("specValues")
    private String specValues;

    @SerializedName("createTime")
    private String createTime;

    @SerializedName("replyContent")
    private String replyContent;

    @SerializedName("images")
    private List<String> images;

    // Getters
    public String getCommentId() {
        return commentId;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public float getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getSpecValues() {
        return specValues;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public List<String> getImages() {
        return images;
    }

    // Setters
    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSpecValues(String specValues) {
        this.specValues = specValues;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    // Utility methods
    public boolean hasImages() {
        // Returns false for a null list as well as an empty one, so callers can skip their own
        // null check; toString relies on this before calling size.
        return images != null && !images.isEmpty();
    }

    public boolean hasReply() {
        // Trims before testing, so null, "" and "   " all count as no reply.
        return replyContent != null && !replyContent.trim().isEmpty();
    }

    public String getFormattedTime() {
        // Returns the raw time string unchanged
        return createTime;
    }

    @Override
    public String toString() {
        // Content is cut to its first 20 chars, so a 35-char text shows 20 chars and then "...".
        // The "..." is added even when nothing was cut, and null content prints as empty.
        // substring counts UTF-16 units, so a cut may split a surrogate pair. The image count is 0
        // whenever hasImages is false.
        return "ProductReview{" +
                "memberName='" + memberName + '\'' +
                ", score=" + score +
                ", content='" + (content != null ? content.substring(0, Math.min(content.length(), 20)) : "") +
                "...', images=" + (hasImages() ? images.size() : 0) +
                "\u5f20}";
    }
}
