/*
 * Holds a rank tab's display name, its numeric type and a mutable selected flag. It is
 * Serializable, so the whole object can be serialized as one value.
 */
package com.solmetec.mkz.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class RankTabBean implements Serializable {
    private String rankName;
    private int rankType;
    /**
     * Starts unselected. The flag is left out of equals and hashCode.
     */
    private boolean isSeleted=false;

    public RankTabBean(String rankName, int rankType) {
        this.rankName = rankName;
        this.rankType = rankType;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only rankType and rankName, and the exact class must match, so a subclass
        // instance never equals a RankTabBean. Because isSeleted is ignored, toggling it does not
        // stop List.indexOf or a hash set from finding an equal instance.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RankTabBean that = (RankTabBean) o;
        return rankType == that.rankType &&
                Objects.equals(rankName, that.rankName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal tabs at equal hash
        // codes.
        return Objects.hash(rankName, rankType);
    }
}
