/*
 * Two callbacks: one refreshes the feed list and one animates after new feeds load.
 */
package com.cyranor.radio.coca_cola.fm_cl.interfaces;

public interface SocialFeedFragmentCommunicator {

    public void RefreshListView();
    public void ShowAnimationAfterLoadNewFeeds(boolean firstLoad);

}
