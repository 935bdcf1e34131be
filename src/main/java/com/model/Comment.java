/*
 * Holds one comment's fields through plain getters and setters with no checks, so each field stays
 * null or zero until it is set.
 */
package com.model;

/**
 * One reader comment on a book.
 */
public class Comment {
    private String title;
    /**
     * Stays 0 until setCommentId is called.
     */
    private int commentId;
    public String comment;
    private String date;
    private int owner;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    /**
     * Returns the comment field, which is also public and can be set without going through
     * setComment.
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 1 when the signed-in user wrote the comment.
     */
    public int getOwner() {
        return owner;
    }

    /**
     * Any int is accepted as stored; getOwner's doc gives the meaning only for 1.
     */
    public void setOwner(int owner) {
        this.owner = owner;
    }
}
