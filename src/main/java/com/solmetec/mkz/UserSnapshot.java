/*
 * Holds four user-related records handed to the constructor as one value. The fields have no
 * setters, so they stay as given, and callers read the profile and fund parts through the getters.
 */
package com.solmetec.mkz;

import com.solmetec.mkz.bean.UserFundInfo;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.UserRelationInfo;
import com.solmetec.mkz.bean.update.UserThridPartBindInfo;

public class UserSnapshot {

    private UserInfo userInfo;
    private UserFundInfo fundInfo;
    private UserRelationInfo relationInfo;
    private UserThridPartBindInfo thirdPartBindInfo;

    /**
     * Any argument may be null; nothing is checked.
     */
    public UserSnapshot(UserInfo userInfo, UserFundInfo fundInfo,
                        UserRelationInfo relationInfo, UserThridPartBindInfo thirdPartBindInfo) {
        this.userInfo = userInfo;
        this.fundInfo = fundInfo;
        this.relationInfo = relationInfo;
        this.thirdPartBindInfo = thirdPartBindInfo;
    }

    public UserFundInfo getFundInfo() {
        return fundInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
