package com.solmetec.mkz.common.utils;

/**
 * 站内表情
 */
public final class FaceUtils {

    private FaceUtils() {
    }

    /**
     * 站内表情配置 (MkzApi.getFaceConfig, base host config/face/)
     */
    public static class FaceResult {
    }
}
