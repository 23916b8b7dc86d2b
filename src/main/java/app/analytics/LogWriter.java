package app.analytics;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class LogWriter
{
    private static LogWriter instance;

    public static String getFileExtension(String filePath)
    {
        String result = filePath;

        if ((filePath != null) && (filePath.length() > 0))
        {
            int i = filePath.lastIndexOf('.');
            if ((i > -1) && (i < (filePath.length() - 1)))
            {
                result = filePath.substring(i + 1);
            }
        }

        return result;
    }

    public static String getLogDir() {
        String res;

        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            res = "/sdcard/mmtjLog/";
        }
        else {
            res = Environment.getExternalStorageDirectory().getPath() + "/mmtjLog/";
        }

        return res;
    }

    private void uploadZipFiles() {
        String dirPath = getLogDir();
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        Log.d("mmtj", files.toString());
        for (int i = 0; i < files.length; i++) {
            File startFile = files[i];
            String curFileType = getFileExtension(startFile.getPath());
            if (curFileType.equals("zip")) {
                try {
                    uploadFile("http://", startFile.getPath());
                }
                catch (Exception e) {
                    Log.d("mmtj", "uploadZipfiles" + files.toString());
                }
            }
        }
    }

    private void zipLogFiles() {
        String dirPath = getLogDir();
        File dir = new File(dirPath);
        File[] files = dir.listFiles();

        for (int i = 0; i < files.length; i++) {
            File startFile = files[i];
            String curFileType = getFileExtension(startFile.getPath());
            if (curFileType.equals("txt")) {//txt的全部压缩成zip
                long time = System.currentTimeMillis();
                String curTime = Long.toString(time);
                File endFile = new File(dirPath + curTime + ".zip");
                try {
                    endFile.createNewFile();
                    endFile.setWritable(Boolean.TRUE);
                    gzipFile(startFile, endFile);
                }
                catch (Exception e) {
                    Log.d("mmtj", "fielsZipProcess" + e.getMessage());
                }
            }
        }
    }

    private void gzipFile(File sourceFile, File zipFile) throws IOException {
        // 压缩
        Log.d(sourceFile.toString(), zipFile.toString());
        GZIPOutputStream gzipOut = null;
        FileInputStream souFile = null;
        try {
            gzipOut = new GZIPOutputStream(new FileOutputStream(zipFile));
            souFile = new FileInputStream(sourceFile);
            byte[] tmp = new byte[1024];
            int len;
            while ((len = souFile.read(tmp)) != -1) {
                gzipOut.write(tmp, 0, len);
            }
        }
        catch (Exception e) {
            Log.d("mmtj", "compressLog" + e.getMessage());
        }
        finally {
            gzipOut.close();
            souFile.close();
            //压缩完成刪除txt文件
            try {
                sourceFile.delete();
                Log.d("mmtj", "delete");
            }
            catch (Exception e) {
                Log.d("mmtj", "compressLog 0" + e.getMessage());
            }
        }
    }

    private static String getLogFileName() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
                .currentTimeMillis()));
        return "log." + date + ".txt";
    }

    public static void writeDailyLog(String logcontent) {
        writeLog(logcontent, getLogFileName(), true, false);
    }

    public static void writeLog(String logcontent, String fileName, boolean splitFile, boolean overWrite) {
        if (logcontent.length() == 0) {
            return;
        }
        if (instance == null) {
            instance = new LogWriter();
        }
        try {
            String directory = getLogDir();
            instance.appendToFile(logcontent, directory, fileName, overWrite);
            if (splitFile) {
                String file = directory + fileName;
                File fileSize = new File(file);
                if (fileSize.exists() && fileSize.isFile()) {
                    long length = fileSize.length();
                    long fileSizetemp = 50 * 1024;
                    if (length > fileSizetemp) {
                        instance.zipLogFiles();
                        instance.uploadZipFiles();
                    }
                }
            }
        }
        catch (Exception e) {
            Log.d("mmtj", "asyncWriteFile" + e.getMessage());
        }
    }

    private void appendToFile(String str, String logDirectory, String name, boolean overwrite) {

        createLogFile(logDirectory, name);
        String filePath = logDirectory + name;
        str = str + "\r\n";
        try {
            File file = new File(filePath);
            if (overwrite && file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }

            RandomAccessFile rfile = new RandomAccessFile(file, "rwd");
            if (overwrite) {
                rfile.seek(0);
            }
            else {
                long fileLength = file.length();
                rfile.seek(fileLength);
            }
            byte bstr[] = str.getBytes();
            rfile.write(bstr);
            rfile.close();
        }
        catch (Exception e) {
            Log.e("mmtj", "Error on write File:" + e);
        }
    }

    public static String readLog(String fileName) {
        String directory = getLogDir() + fileName;
        File file = new File(directory);
        String res = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            int bytesAvailable = inputStream.available();
            byte[] buffer = new byte[bytesAvailable];
            inputStream.read(buffer);
            res = new String(buffer);
            if (inputStream != null) {
                inputStream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private File createLogFile(String directory, String fileName) {
        mkdirIfAbsent(directory);
        File newlisting = null;
        try {
            newlisting = new File(directory + fileName);
            if (!newlisting.exists()) {
                //noinspection ResultOfMethodCallIgnored
                newlisting.createNewFile();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return newlisting;
    }

    private static void mkdirIfAbsent(String directory) {
        try {
            File fileDir = new File(directory);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
        }
        catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    public String uploadFile(String RequestURL, String filePath) {
        StringBuffer stringBuffer = new StringBuffer();
        DataOutputStream dos = null;
        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data");
            FileInputStream fStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int length = -1;
            dos = new DataOutputStream(conn.getOutputStream());
            while ((length = fStream.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }
            fStream.close();
            dos.flush();
            dos.close();
            if (conn.getResponseCode() >= 300) {
                throw new Exception("HTTP Request is not success, Response code is " + conn.getResponseCode());
            }
            if (conn.getResponseCode() == 200) {//发送成功删除原文件
                File deleteFile = new File(filePath);
                if (deleteFile.exists() && deleteFile.isFile()) {
                    deleteFile.delete();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedReader reader = null;
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            InputStreamReader inputStreamReader = null;
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            InputStream inputStream = null;
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }
}
