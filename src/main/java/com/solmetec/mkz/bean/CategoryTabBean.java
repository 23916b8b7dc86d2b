package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

/**
 * 分类标签: a theme with finish and price filters, as shown in the category tabs.
 */
@Keep
public class CategoryTabBean implements Serializable {
    private String tabName;
    private int themeId;
    private int finishType;
    private int priceType;
    private boolean isSeleted = false;

    public CategoryTabBean(String tabName, int themeId, int finishType, int priceType) {
        this.tabName = tabName;
        this.themeId = themeId;
        this.finishType = finishType;
        this.priceType = priceType;
    }

    public String getTabName() {
        return tabName;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getFinishType() {
        return finishType;
    }

    public int getPriceType() {
        return priceType;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    /**
     * The selected flag is not part of equality (as in RankTabBean).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryTabBean that = (CategoryTabBean) o;
        return themeId == that.themeId && finishType == that.finishType && priceType == that.priceType
                && Objects.equals(tabName, that.tabName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tabName, themeId, finishType, priceType);
    }
}
