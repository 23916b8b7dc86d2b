package com.solmetec.mkz.bean.record;

/**
 * Description：记录item接口
 */
public interface RecordItem {

    /**
     * 显示的类型
     */
    public String getShowType();

    /**
     * 显示的内容
     */
    public String getContent();

    /**
     * 显示的数量
     */
    public String getShowAmount();

    /**
     * 创建时间
     */
    public long getCreateTime();

}
