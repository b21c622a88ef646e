/*
 * Holds the feedback reply as ActivityFeedback reads it: getIsResult decides whether the screen
 * closes, and getMessage is toasted.
 */
package com.ixritra.model;

/**
 * The feedback server's answer: IsResult is 1 when the feedback was saved, and Message is the text
 * shown to the user either way.
 */
public class Model_ApiResponse {

    private int IsResult;
    private String Message;

    public int getIsResult() {
        return IsResult;
    }

    public String getMessage() {
        return Message;
    }
}
