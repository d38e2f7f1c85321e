/*
 * Mutable record of one question asked in a session: the asker's name and image, the question
 * text, two time values, a vote count, and flags saying whether the user may vote or ask. The
 * fields are public, so callers can change them directly as well as through the setters.
 */
package com.zendalix.enjoin.model;

public class QuestionInSession {
    public String id;
    public String name;
    public long datetime;
    public String question;
    public double question_date;
    public String userimage;
    public int vote;
    public boolean can_vote;
    public boolean can_ask;

    /**
     * Leaves every field at its Java default except vote, which is set to zero explicitly.
     */
    public QuestionInSession() {
        this.vote = 0;
    }

    /**
     * id, userimage, both time fields and can_ask stay at their defaults, null, zero or false,
     * until their setters run.
     */
    public QuestionInSession(String name, String question, boolean can_vote) {
        this.name = name;
        this.question = question;
        this.can_vote = can_vote;
        this.vote = 0;
    }

    /**
     * Returns the can_vote flag set by the constructor or by setCanVoted.
     */
    public boolean getCanVoted(){
        return can_vote;
    }

    public boolean isCanAsk() {
        return can_ask;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQuestion() {
        return question;
    }

    public double getQuestionDate() {
        return question_date;
    }

    public String getUserimage() {
        return userimage;
    }

    public int getVote() {
        return vote;
    }

    public void setCanAsk(boolean can_ask) {
        this.can_ask = can_ask;
    }

    public void setCanVoted(boolean can_vote){
        this.can_vote = can_vote;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {this.name = name;}

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionDate(double question_date) {
        this.question_date = question_date;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

}
