package com.solmetec.mkz.data;

/**
 * Entity mapped to table CNZZ_DATA: one comic visit waiting to be reported.
 */
public class CnzzData {

    private Long id;
    private String comicId;
    private String comicName;

    /**
     * Parameter order matches the column order that CnzzDataDao reads from the cursor.
     */
    public CnzzData(Long id, String comicId, String comicName) {
        this.id = id;
        this.comicId = comicId;
        this.comicName = comicName;
    }

    public CnzzData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }
}
