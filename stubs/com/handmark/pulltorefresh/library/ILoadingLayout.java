/*
 * Stand-in for Handmark Android-PullToRefresh 2.1.1 (served only as an apklib of sources and res,
 * which no plugin of this build unpacks): the labels of a pull header or footer.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
