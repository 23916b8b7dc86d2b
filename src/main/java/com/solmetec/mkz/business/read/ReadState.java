package com.solmetec.mkz.business.read;

import android.util.SparseArray;

import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;

import java.io.Serializable;
import java.util.List;

/**
 * Mutable holder for one reading session: the comic, chapter and page being read, plus display
 * toggles. Fields are public and set directly. showTip, showGuide, volumeSwitch and brightnessAuto
 * start true, and readMode starts at 1.
 */
public class ReadState implements Serializable {

    public ComicBean comic;
    public String comicId;

    public String comicTitle;

    public ChapterInfo chapter;

    public String chapterId;

    public String chapterTitle;

    public int chapterIndex;
    public boolean isFinished;
    public boolean isVip;
    public boolean fromCache;
    public boolean isLandscape;
    public ChapterPage page;
    public String pageId;
    public int totalPages;

    public boolean showTip = true;
    public boolean showBottomTip;
    public boolean showGuide = true;

    public int currentPage;
    public int pageOffset;
    public List<ComicBean> comics;

    public List<ChapterInfo> chapters;
    public boolean showBarrage;

    public int quality;

    public int readMode = 1;
    public boolean volumeSwitch = true;
    public boolean brightnessAuto = true;
    public SparseArray<List<String>> pageUrls = new SparseArray<List<String>>();

}
