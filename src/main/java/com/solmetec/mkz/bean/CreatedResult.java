/*
 * Reports creation success only when the inherited response code equals the string 201.
 */
package com.solmetec.mkz.bean;

public class CreatedResult extends BaseResult {
    public boolean isCreated() {
        //创建成功 201
        return "201".equals(getCode());
    }
}
