package com.solmetec.mkz.business.main.bookshelf;

/**
 * Implemented by bookshelf tabs whose list the shared manage button in BookshelfFragment controls.
 */
interface ManageableFragment {
    /**
     * 页面是否可管理状态
     */
    boolean isManageable();

    /**
     * 进入管理模式
     */
    void enterManageMode();

    /**
     * 设置页面管理模式
     */
    void setManageMode(boolean manage);
}
