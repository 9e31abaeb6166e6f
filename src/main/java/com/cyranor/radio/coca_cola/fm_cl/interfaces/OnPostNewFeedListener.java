/*
 * Callbacks for a post starting (given its length and maximum), being canceled or completing, and
 * for comments appearing or disappearing.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

public interface OnPostNewFeedListener {

    public void OnPostStarted(int length, int MAXLENGTH);
    public void OnPostCanceled();
    public void OnPostCompleted();

    public void OnCommentsAppear();
    public void OnCommentsDissapear();

}
