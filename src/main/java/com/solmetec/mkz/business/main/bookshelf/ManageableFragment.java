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
     * 退出管理模式；animation 为 true 时管理栏滑出
     */
    void exitManageMode(boolean animation);
}
