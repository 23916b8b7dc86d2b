/*
 * Holds the state of one reading session and makes it Java-serializable, writing its SparseArray
 * of page URLs by hand because SparseArray is not Serializable.
 */
package com.solmetec.mkz.business.read;

import android.util.SparseArray;

import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Mutable holder for one reading session: the comic, chapter and page being read, plus display
 * toggles. Fields are public and set directly. showTip, showGuide, reelMode and brightnessAuto
 * start true, and orientation starts at 1.
 */
public class ReadState implements Serializable {

    public ComicBean comic;
    public String comicId;

    public String comicTitle;

    public ChapterInfo chapter;

    public String chapterId;

    public String chapterTitle;

    public int chapterIndex;
    public boolean previousLoading;
    public boolean isVip;
    public boolean nextLoading;
    public boolean isLandscape;
    public ChapterPage page;
    public String lastPageId;
    public int lastChapterIndex;

    public boolean showTip = true;
    public boolean chaptersChanged;
    public boolean showGuide = true;

    public int firstChapterIndex;
    public int pageOffset;
    public List<ComicBean> comics;

    public List<ChapterInfo> chapters;
    public boolean autoBuy;

    public String quality;

    public int orientation = 1;
    public boolean reelMode = true;
    public boolean brightnessAuto = true;
    public boolean canShowPage;
    public boolean showStatusTip;
    public boolean networkAvailable = true;
    public int currentPosition;
    public int firstVisiblePosition;
    public int lastVisiblePosition;
    /**
     * Marked transient so default serialization skips it; writeObject and readObject carry its
     * entries instead.
     */
    public transient SparseArray<List<String>> pageUrls = new SparseArray<List<String>>();

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the non-transient fields, then the entry count, then each key followed by its URL
        // list; readObject must read back in exactly this order.
        out.defaultWriteObject();
        out.writeInt(pageUrls.size());
        for (int i = 0; i < pageUrls.size(); i++) {
            out.writeInt(pageUrls.keyAt(i));
            out.writeObject(pageUrls.valueAt(i));
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Default deserialization leaves this transient field null because field initializers do
        // not run, so it is rebuilt before entries are added.
        pageUrls = new SparseArray<List<String>>();
        // Counts down from the stored size, e.g. a size of 3 reads three key and list pairs; each
        // list must itself have been serializable when written.
        for (int i = in.readInt(); i > 0; i--) {
            pageUrls.put(in.readInt(), (List<String>) in.readObject());
        }
    }

}
