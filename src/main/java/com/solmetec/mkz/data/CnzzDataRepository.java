package com.solmetec.mkz.data;

import java.util.List;

import org.a.a.g;

public class CnzzDataRepository {

    public static void save(CnzzData data){
        MkzDatabase.getSession().getCnzzDataDao().c(data);
    }

    public static void delete(CnzzData data){
        MkzDatabase.getSession().getCnzzDataDao().e(data);
    }

    public static List<CnzzData> loadPending(int count){
        // count caps how many rows one flush reads; uploadPending passes 10.
        return MkzDatabase.getSession().getCnzzDataDao().e().a(new g[]{CnzzDataDao.Properties.idColumn}).a(count).c();
    }
}
