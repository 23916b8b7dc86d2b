/*
 * Lets a fragment apply deferred updates when asked, such as refreshing.
 */
package com.solmetec.mkz.business.main.bookshelf;

public interface Refreshable {

    void refreshIfNeeded();
}
