/*
 * Holds a set of answers together with an id and a user string, as a plain mutable holder.
 */
package com.zendalix.enjoin.model;

import java.util.ArrayList;

public class AnswerSet {

    private String id;
    private String user;
    /**
     * Unlike the other fields, this name starts with a capital letter. setAnswers stores the given
     * list itself.
     */
    private ArrayList<Answer> Answers;

    public String getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public ArrayList<Answer> getAnswers() {
        return Answers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        Answers = answers;
    }
}
