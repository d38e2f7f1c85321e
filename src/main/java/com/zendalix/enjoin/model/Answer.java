package com.zendalix.enjoin.model;

/**
 * Answer to one question: the question id and the answer text or choice id.
 */
public class Answer {

    private String question;
    private String answer;

    /**
     * Leaves question and answer null.
     */
    public Answer() {
    }

    public Answer(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Only the answer can change; the question id stays as built.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
