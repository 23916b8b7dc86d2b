/*
 * Caches the launch advert on disk and tracks how often it has been shown. saveStartAdvert writes
 * the advert as JSON into the private "ad" directory, then downloads its content images and logo
 * there as files named by list index and "logo". loadStartAdvert reads the JSON back, and
 * getAdFile resolves those names. isAdVisible checks the time window and a per-day limit against a
 * preferences counter keyed by day of year, which incrementShowCount raises and
 * clearStaleShowCounts prunes.
 */
package com.solmetec.mkz.business.advert;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solmetec.library.util.FileUtils;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.library.util.StringUtils2;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.StartAdvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class AdvertCache {

    /**
     * 从本地缓存读取广告。
     * @return  缓存的广告信息，或null
     */
    public static StartAdvert loadStartAdvert(Context context) {
        File cacheDir = context.getDir("ad", Context.MODE_PRIVATE);
        cacheDir.mkdirs();

        File cacheFile = new File(cacheDir, "start_advert");
        JsonReader reader = null;
        // A missing file, such as before the first save, or any I/O error is swallowed, so callers
        // must treat null as "no cached advert".
        try {
            reader = new JsonReader(new InputStreamReader(new FileInputStream(cacheFile), "UTF-8"));
            return new Gson().fromJson(reader, StartAdvert.class);
        } catch (IOException e) {
            // NOP
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 将广告信息写入到本地缓存且同时下载广告图片。
     */
    public static void saveStartAdvert(Context context, StartAdvert startAdvert) {
        // An advert without an id is not cached, so the previously cached advert and its images
        // stay in place.
        if (startAdvert == null || TextUtils.isEmpty(startAdvert.getId())) {
            return;
        }

        File cacheDir = context.getDir("ad", Context.MODE_PRIVATE);
        cacheDir.mkdirs();

        File cacheFile = new File(cacheDir, "start_advert");
        JsonWriter writer = null;
        try {
            // FileOutputStream truncates the file, so each save replaces the previous advert. A
            // write failure is ignored and the image download below still runs.
            writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(cacheFile), "UTF-8"));
            new Gson().toJson(startAdvert, StartAdvert.class, writer);
        } catch (IOException e) {
            // NOP
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        downloadAdvertImages(context, startAdvert);
    }

    /**
     * Downloads run one after another, and each Future.get blocks the calling thread until that
     * image is fetched. The image for list entry 0 is stored as file "0". A failed download is
     * logged and the loop moves on to the next index.
     */
    private static void downloadAdvertImages(Context context, StartAdvert startAdvert) {
        List<StartAdvert.AdContent> adContents = startAdvert.getContent();
        if (adContents == null || adContents.isEmpty()) {
            return;
        }

        File cacheDir = context.getDir("ad", Context.MODE_PRIVATE);
        for (int i = 0; i < adContents.size(); ++i) {
            String imageUrl = ImageLoader2.buildImageUrl(adContents.get(i).getUrl(), "!banner-800-x");
            Future<File> fileFuture = Glide.with(context)
                    .download(imageUrl)
                    .submit();
            try {
                FileUtils.copyFile(fileFuture.get(), new File(cacheDir, String.valueOf(i)));
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        // The logo is fetched only when its URL is non-empty, and is stored as "logo" beside the
        // content images.
        if (StringUtils2.isNotEmpty(startAdvert.getLogoUrl())) {
            String imageUrl = ImageLoader2.buildImageUrl(startAdvert.getLogoUrl(),"!banner-800-x");
            Future<File> file = Glide.with(context)
                    .download(imageUrl)
                    .submit();
            try {
                FileUtils.copyFile(file.get(), new File(cacheDir, "logo"));
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the path only; the file may not exist if the download for that name failed or never
     * ran.
     */
    public static File getAdFile(Context context, String fileName) {
        File cacheDir = context.getDir("ad", Context.MODE_PRIVATE);
        return new File(cacheDir, fileName);
    }

    /**
     * Times are compared in seconds since the epoch, with both ends inclusive. A show count of 0
     * means no daily limit. Otherwise a limit of 3, for example, allows display while today's
     * count is 0, 1 or 2 and blocks it at 3. A null advert is never visible.
     */
    public static boolean isAdVisible(Context context, StartAdvert advert) {
        if (advert != null) {
            long now = System.currentTimeMillis() / 1000;
            if (now >= advert.getStartTime() && now <= advert.getEndTime()) {
                // Check show count
                if (advert.getShowCount() == 0) {
                    return true;
                }
                int displayCount = getDisplayCount(context);
                return displayCount < advert.getShowCount();
            }
        }
        return false;
    }

    private static int getDisplayCount(Context context) {
        SharedPreferences prefs = PrefsUtils.getDefaultPrefs(context);
        // Keys use the day of year, so the counter starts again at 0 each new day; day 45 reads
        // "mkz_startad_count_45".
        int today = TimeUtils.today().get(Calendar.DAY_OF_YEAR);
        return prefs.getInt(String.format("mkz_startad_count_%d", today), 0);
    }

    public static void incrementShowCount(Context context) {
        int today = TimeUtils.today().get(Calendar.DAY_OF_YEAR);
        String key = String.format("mkz_startad_count_%d", today);
        SharedPreferences prefs = PrefsUtils.getDefaultPrefs(context);
        int displayCount = prefs.getInt(key, 0);
        prefs.edit()
                .putInt(key, displayCount + 1)
                .apply();
    }

    public static void clearStaleShowCounts(Context context) {
        SharedPreferences prefs = PrefsUtils.getDefaultPrefs(context);
        int today = TimeUtils.today().get(Calendar.DAY_OF_YEAR);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes the keys for day 1 through yesterday: with today at day 40 it clears days 1 to
        // 39 and keeps only today's counter.
        for (int d = 1; d < today; ++d) {
            editor.remove(String.format("mkz_startad_count_%d", d));
        }
        editor.apply();
    }
}
