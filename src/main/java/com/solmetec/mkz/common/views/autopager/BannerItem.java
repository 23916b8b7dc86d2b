package com.solmetec.mkz.common.views.autopager;

/**
 * An item shown by {@link AutoBanner}: its image and the link a click opens.
 */
public interface BannerItem {
    String getImageUrl();

    String getLink();
}
