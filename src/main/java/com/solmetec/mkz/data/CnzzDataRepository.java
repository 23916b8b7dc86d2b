/*
 * Static helpers over the CnzzData DAO that insert, delete and page through queued report rows.
 * Each call opens a new session from MkzDatabase, which must be initialised first.
 */
package com.solmetec.mkz.data;

import java.util.List;

import org.greenrobot.greendao.Property;

public class CnzzDataRepository {

    public static void save(CnzzData data){
        MkzDatabase.getSession().getCnzzDataDao().insert(data);
    }

    public static void delete(CnzzData data){
        MkzDatabase.getSession().getCnzzDataDao().delete(data);
    }

    public static List<CnzzData> loadPending(int count){
        // Returns the oldest rows first by ascending id and at most count of them. With count 10,
        // a queue of 25 rows needs three reads to drain.
        return MkzDatabase.getSession().getCnzzDataDao().queryBuilder().orderAsc(new Property[]{CnzzDataDao.Properties.idColumn}).limit(count).list();
    }
}
