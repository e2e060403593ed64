/*
 * Serializable holder for the user's answers: two integer scores, email, comment, extra text and
 * whether a reply is wanted. KiwiFeedback copies each field into a FeedbackEntry.
 */
package com.drabeza.kiwi.sdk.api.model;

import java.io.Serializable;

/**
 * Feedback given by the user, tracked through the SDK.
 */
public class Feedback implements Serializable {

    /**
     * Primitive fields default to 0 and false. An unset score is copied as 0, not as a missing
     * value.
     */
    private int like;
    private int recommend;
    private String email;
    private String comment;
    private String extraInfo;
    private boolean needResponse;

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Named get rather than is; KiwiFeedback reads the flag through this name.
     */
    public boolean getNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }
}
