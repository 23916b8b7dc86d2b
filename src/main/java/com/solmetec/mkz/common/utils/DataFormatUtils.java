/*
 * Formats counts, tag lists, chapter labels and zodiac signs for display, reads a device
 * identifier, and syncs chapter download flags with the local cache. The number formatters share
 * two static DecimalFormat patterns, and the tag helpers split a comma list and look each id up in
 * CategoryUtils.categoryNames. markDownloadedChaptersOf loads cache entries through
 * ComicCacheStore and passes them to markDownloadedChapters, which rewrites the download flag of
 * every chapter.
 */
package com.solmetec.mkz.common.utils;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.solmetec.library.util.StringUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataFormatUtils {
    private static final DecimalFormat tenThousandFormat = new DecimalFormat("#.##万");
    private static final DecimalFormat hundredMillionFormat = new DecimalFormat("#.##亿");

    /**
     * Reports whether the device has a phone radio of any type; getDeviceId uses this to choose
     * between the telephony id and the secure-settings ANDROID_ID.
     */
    public static boolean hasTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getPhoneType();
        return type != TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * Returns null on a telephony device when READ_PHONE_STATE is not granted; devices without
     * telephony fall back to ANDROID_ID, which needs no permission check here.
     */
    public static String getDeviceId(Context context) {
        if (hasTelephony(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            if (!DeviceConfig.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return null;
            }
            return tm.getDeviceId();
        } else {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * 格式化数字。大于1亿的改为最多保留2位小数+"亿"，大于1万的改为最多保留2位小数+"万"，不变
     */
    public static String formatNumber(int number) {
        // The comparisons are done in double. Exactly 100000000 is not above 1e8, so it takes the
        // next branch and prints "10000万". For 123456, 123456 / 1e4 = 12.3456 prints with at most
        // two decimals as "12.35万", and 20000 prints "2万" because "#" drops trailing zeros. Values
        // up to 10000, and all negatives, print unchanged.
        if (number > 1e8) {
            return hundredMillionFormat.format(number / 1e8);
        } else if (number > 1e4) {
            return tenThousandFormat.format(number / 1e4);
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * 格式化数字。大于1亿的改为最多保留2位小数+"亿"，大于1万的改为最多保留2位小数+"万"，不变
     */
    public static String formatNumber(long number) {
        // Uses the same thresholds and patterns as the int overload, for counts that can exceed
        // the int range.
        if (number > 1e8) {
            return hundredMillionFormat.format(number / 1e8);
        } else if (number > 1e4) {
            return tenThousandFormat.format(number / 1e4);
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * 从漫画的原始标签字符串中取出最多3个分类的名字。传入null时返回null
     *
     * @param originText 原始标签字符串，格式为"14,50,4"
     * @return 前3个标签中可识别的分类名列表
     */
    public static List<String> parseTagNames(String originText) {
        if (originText == null) {
            return null;
        }
        // Only the first three entries are examined, whether or not they resolve. For "14,x,50,4"
        // the catch skips "x" and "4" is never reached, so at most two names come back. An empty
        // string yields one empty entry that fails to parse, so the result is an empty list, not
        // null.
        String[] tagIdArr = originText.split(",");
        List<String> tagNameList = new ArrayList<>();
        final int maxTagCount = 3;
        for (int i = 0; i < tagIdArr.length && i < maxTagCount; i++) {
            try {
                int tagId = Integer.parseInt(tagIdArr[i]);
                String tagName = CategoryUtils.categoryNames.get(tagId);
                if (tagName != null) {
                    tagNameList.add(tagName);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return tagNameList;
    }

    /**
     * 从漫画的原始标签字符串中取出第一个分类的名字
     *
     * @param originText 原始标签字符串，格式为"14,50,4"
     * @return 第一个标签的分类名，无法识别时返回null
     */
    public static String firstTagName(String originText) {
        if (TextUtils.isEmpty(originText)) {
            return null;
        }
        // "," alone splits into a zero-length array because trailing empty strings are dropped,
        // which is why the length is checked before index 0 is read.
        String[] tagIdArr = originText.split(",");
        if (tagIdArr.length > 0) {
            try {
                int tagId = Integer.parseInt(tagIdArr[0]);
                return CategoryUtils.categoryNames.get(tagId);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    /**
     * 章节序号如果是数字（比如"1"），则替换为"1话"，否则原样返回
     *
     * @param chapterIndex 章节序号
     */
    public static String addChapterSuffix(String chapterIndex) {
        if (StringUtils.isNumeric(chapterIndex)) {
            return chapterIndex + "话";
        } else {
            return chapterIndex;
        }
    }

    public static String getZodiacSignByTime(long timeInMillis) {
        Calendar c = TimeUtils.calendarOf(timeInMillis);
        // Calendar months are zero-based, so one is added to give the 1–12 month that
        // getZodiacSign expects.
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DATE);
        return getZodiacSign(month, date);
    }

    /**
     * Each entry is the first day of that month that belongs to the next sign. zodiacNames has
     * thirteen entries so that month 12 can index one past the end, where the first name repeats.
     */
    private static final int[] zodiacBoundaryDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] zodiacNames = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static String getZodiacSign(int month, int date) {
        // January 19 gives 19 < 20, so zodiacNames[0]; January 20 gives zodiacNames[1]. December
        // 25 gives 25 >= 22, so zodiacNames[12], the repeated first name. month must be in 1–12,
        // or the array access throws.
        return date < zodiacBoundaryDays[month - 1] ? zodiacNames[month - 1] : zodiacNames[month];
    }

    /**
     * 对传入的章节列表，将其中的下载过的章节标记为已下载
     *
     * @param chapters           章节列表
     * @param chapterCacheInfoList 已缓存的章节信息
     */
    public static void markDownloadedChapters(List<ChapterInfo> chapters,
                                              List<ChapterCacheInfo> chapterCacheInfoList) {
        // A null cache list leaves every flag untouched. Otherwise every chapter is set to true or
        // false, so flags left over from earlier calls are cleared.
        if (chapterCacheInfoList != null) {
            Set<String> downloadedChapterIds = new HashSet<>();
            for (ChapterCacheInfo item : chapterCacheInfoList) {
                // Only entries whose status is 50 count as downloaded, and null entries are
                // skipped. The ids are collected into a set so that each chapter lookup takes
                // constant time.
                if (item != null && item.getStatus() == 50) {
                    downloadedChapterIds.add(item.getChapterId());
                }
            }
            for (ChapterInfo chapterInfo : chapters) {
                if (downloadedChapterIds.contains(chapterInfo.getChapterId())) {
                    chapterInfo.setDownload(true);
                } else {
                    chapterInfo.setDownload(false);
                }
            }
        }
    }

    /**
     * 对传入的章节列表，将其中的下载过的章节标记为已下载
     *
     * @param chapters 章节列表
     * @param comicId  漫画id
     */
    public static void markDownloadedChaptersOf(List<ChapterInfo> chapters,
                                                String comicId) {
        // Null or empty chapter lists return early, before the cache is read.
        if (chapters != null && !chapters.isEmpty()) {
            List<ChapterCacheInfo> chapterCacheInfoList = ComicCacheStore.loadChapterCacheInfos(comicId);
            markDownloadedChapters(chapters, chapterCacheInfoList);
        }
    }
}
