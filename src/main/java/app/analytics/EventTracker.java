package app.analytics;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTracker
{
    private static EventTracker instance;

    private static final Map<String, String> appCodes = new HashMap<String, String>()
    {
        {
            put("zymk", "zk0001");
            put("kmh", "zk0002");
            put("mht", "zk0003");
            put("smh", "zk0004");
            put("aym", "zk0005");
            put("dldl", "zk0006");
            put("asmh", "zk0007");
            put("sgald", "zk0008");
            put("360onebox", "zk0009");
            put("soumh", "zk0010");
            put("mkz", "zk0011");
            put("bdaladin", "zk0012");
            put("kmmh", "zk0013");
        }
    };

    private static final Map<String, String> eventNames = new HashMap<String, String>()
    {
        {
            put("0", "Comic_Click");
            put("1", "User_Login");
            put("2", "User_Register");
            put("3", "Comic_Collection");
            put("4", "Comic_Reward");
            put("5", "Give_Gift");
            put("6", "Comic_Comment");
            put("7", "Comic_Read");
            put("8", "User_Pay");
            put("9", "User_CheckIn");
            put("10", "View_Switch");
            put("11", "Crash");
            put("12", "Books_More");
            put("13", "Scroll_Page");
            put("14", "Load_Time");
            put("15", "Enter_Background");
            put("16", "Become_Active");
            put("17", "Commic_Exposure");
            put("253", "Widget_Click");
            put("254", "Activity_Start");
            put("255", "Global_data");
        }
    };

    private static Context appContext;
    private Map<String, String> globalData;
    private JSONArray eventConfigs;

    private String reportUrl = "";
    private boolean reportEnabled = true;
    private boolean globalDataSent = false;
    private String configVersion;
    private final String sdkVersion = "1.1";

    private HandlerThread handlerThread;
    private Handler handler;

    private enum MessageType
    {
        Message_Type_Send_Event,
        Message_Type_Set_Global_Data,
        Message_Type_Unregister_Global_Data,
        Message_Type_ClearSuper,
        Message_Type_GetProperty,
        Message_Type_Config_Sdk,
    }

    private EventTracker()
    {
        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                MessageType type = MessageType.values()[msg.what];
                if (type == MessageType.Message_Type_Send_Event)
                {
                    Map<String, String> params = null;
                    int eventCode = msg.arg1;
                    switch(eventCode)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 253:
                        case 254:{
                            params = (Map<String, String>)msg.obj;
                            sendEvent(eventCode, params);
                        }
                        break;
                        default:
                        break;
                    }
                }
                else if (type == MessageType.Message_Type_Set_Global_Data)
                {
                    Map<String, String>params = (Map<String, String>)msg.obj;
                    replaceGlobalData(params);
                    sendGlobalData();
                }
                else if (type == MessageType.Message_Type_Unregister_Global_Data)
                {
                    String propertyName = (String)msg.obj;
                    removeGlobalData(propertyName);
                }
                else if (type == MessageType.Message_Type_ClearSuper)
                {
                    clearGlobalData();
                }
                else if (type == MessageType.Message_Type_Config_Sdk)
                {
                    String url = (String)msg.obj;
                    loadConfig(url, 3);
                }
                else
                {
                    Log.d("mmtj", "not support");
                }
            }
        };
    }

    private static EventTracker getInstance()
    {
        if (instance == null)
        {
            instance = new EventTracker();
            instance.globalData = new HashMap<String, String>();
        }
        return instance;
    }

    private String getAppCode(String appName)
    {
        String result = "zk0001";

        if ((appName == null) || (appName.length() <= 0))
        {
            return result;
        }

        result = appCodes.get(appName);
        if ((result != null) && (result.length() > 0))
        {
            return result;
        }

        return "zk0001";
    }

    private String buildSpm(String appName, String pageView, String block, String ccover)
    {
        String spm = "";

        // 只要有一项为null,则拼装结果为空字符串
        if ((appName == null) || (pageView == null) || (ccover == null))
        {
            return spm;
        }

        if ((appName.length() <= 0) && (pageView.length() <= 0) && (ccover.length() <= 0))
        {
            return spm;
        }

        String code = getAppCode(appName);
        spm = code + "." + pageView + "." + block + "." + ccover;

        return spm;
    }

    private String getEventName(int eventCode)
    {
        String code = String.valueOf(eventCode);
        if ((code == null) || (code.length() == 0))
        {
            return "";
        }

        String name = eventNames.get(code);
        if (name != null)
        {
            return name;
        }

        return "";
    }

    private static String encodeParam(String key, String value, boolean urlEncode)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (urlEncode)
        {
            try
            {
                String out = (value != null) ? value : "";
                out = URLEncoder.encode(out, "UTF-8");
                sb.append(out);
            }
            catch(UnsupportedEncodingException e)
            {
                sb.append((value == null) ? "" : value);
            }
        }
        else
        {
            sb.append((value == null) ? "" : value);
        }

        return sb.toString();
    }


    public static void trackEvent(int eventType, Map<String, String> params)
    {
        if (instance == null)
        {
            instance = getInstance();
        }

        if (!instance.reportEnabled)
        {
            return;
        }

        Message msg = Message.obtain();
        msg.what = MessageType.Message_Type_Send_Event.ordinal();
        msg.arg1 = eventType;
        msg.obj = params;
        instance.handler.sendMessage(msg);

        return;
    }

    private void sendEvent(int eventType, Map<String, String> params)
    {
        // 这是真正做发送的地方
        if ((instance.reportUrl == null)
                || (instance.reportUrl.length() == 0))
        {
            return;
        }

        // 判断事件是否允许被上报
        if (!isEventPermitted(eventType))
        {
            return;
        }

        if (params.keySet().isEmpty() && instance.globalData.keySet().isEmpty())
        {
            return;
        }

        Map<String, String> paramMap = new HashMap<String, String>();

        if (!params.keySet().isEmpty())
        {
            paramMap.putAll(params);
        }

        String spm = "";
        if (eventType == 0)
        {
            // 组装spm
            String app = instance.globalData.get("appName");
            String pageView = paramMap.get("pageView");
            String block = paramMap.get("block");
            String ccover = paramMap.get("ccover");

            spm = instance.buildSpm(app, pageView, block, ccover);
            paramMap.remove("pageView");
            paramMap.remove("block");
            paramMap.remove("ccover");
        }


        paramMap.put("event_id", String.valueOf(eventType));
        paramMap.put("event_name", instance.getEventName(eventType));
        long now = System.currentTimeMillis() / 1000;
        paramMap.put("ts", Long.toString(now));
        paramMap.put("appName", instance.globalData.get("appName"));

        String value = params.get("uid");
        if ((value == null) || (value.length() == 0))
        {
            value = instance.globalData.get("uid");
        }
        value = (value == null || value.length() == 0) ? "" : value;
        paramMap.put("uid", value);

        value = instance.sdkVersion;
        value = (null == value || 0 == value.length()) ? "" : value;
        paramMap.put("sdkVersion", value);

        value = instance.globalData.get("device_id");
        value = (value == null || value.length() == 0) ? "" : value;
        paramMap.put("device_id", value);

        value = instance.globalData.get("os");
        value = (value == null || value.length() == 0) ? "" : value;
        paramMap.put("os", value);

        value = instance.configVersion;
        value = (value == null || value.length() == 0) ? "" : value;
        paramMap.put("configVersion", value);

        String sb = "";
        Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String ,String> entry = (Map.Entry<String, String>)it.next();

            String text = encodeParam(entry.getKey(), entry.getValue(), true);
            sb += text;

            if (it.hasNext())
            {
                sb += "&";
            }
        }

        String url = "";
        if (spm.length() > 0)
        {
            url = reportUrl + "?spm=" + spm + "&" + sb;
        }
        else
        {
            url = reportUrl + "?" + sb;
        }

        if (isEventRealReport(eventType))
        {
            HttpSender.send(EventTracker.appContext, url, new ResultCallback() {
                @Override
                public void onSuccess(String result)
                {
                    Log.d("mmtj",result);
                }

                @Override
                public void onError(Exception err)
                {
                    Log.d("mmtj",err.toString());
                }
            }, false);
        }
        else
        {
            LogWriter.writeDailyLog(url);
        }
    }

    private void sendGlobalData()
    {
        Map<String, String> paramMap = new HashMap<String, String>();

        if ((instance.globalData != null ) && (!instance.globalData.keySet().isEmpty()))
        {
            paramMap.putAll(instance.globalData);
        }

        paramMap.put("event_id",String.valueOf(255));
        paramMap.put("event_name",instance.getEventName(255));

        String sb = "";
        Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String ,String> entry = (Map.Entry<String, String>)it.next();

            String text = encodeParam(entry.getKey(), entry.getValue(), true);
            sb += text;

            if (it.hasNext())
            {
                sb += "&";
            }
        }

        String url = "";
        if ((instance.reportUrl != null) && (instance.reportUrl.length() != 0))
        {
            url = reportUrl + "?" + sb;
            HttpSender.send(EventTracker.appContext, url, new ResultCallback() {
                @Override
                public void onSuccess(String result)
                {
                    instance.globalDataSent = true;
                }

                @Override
                public void onError(Exception err) {
                    Log.d("mmtj",err.toString());
                }
            }, false);
        }
    }

    public static void setGlobalData(Map<String, String> globalData)
    {
        if (instance == null)
        {
            instance = getInstance();
        }

        // 异步处理请求
        Message msg = Message.obtain();
        msg.what = MessageType.Message_Type_Set_Global_Data.ordinal();
        msg.obj = globalData;
        instance.handler.sendMessage(msg);

        return;
    }

    private void replaceGlobalData(Map<String,String> globalData)
    {
        if (instance.globalData == null)
        {
            instance.globalData = new HashMap<String,String>();
        }
        else
        {
            Iterator<Map.Entry<String, String>> it = instance.globalData.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String ,String> entry = (Map.Entry<String, String>)it.next();
                it.remove();
            }
        }

        if ((globalData != null) && (!globalData.entrySet().isEmpty()))
        {
            instance.globalData.putAll(globalData);
        }
    }

    private void clearGlobalData()
    {
        if (instance.globalData != null)
        {
            Iterator<Map.Entry<String, String>> it = instance.globalData.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String ,String> entry = (Map.Entry<String, String>)it.next();
                it.remove();
            }
        }
    }

    private void removeGlobalData(String propertyName)
    {
        if (instance.globalData != null)
        {
            Iterator<Map.Entry<String, String>> it = instance.globalData.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String ,String> entry = (Map.Entry<String, String>)it.next();
                String name = (String)entry.getKey();
                if (propertyName.equals(name))
                {
                    it.remove();
                }
            }
        }
    }

    public static void init(Context context, String initUrl, String flag, String osVersion)
    {
        if (EventTracker.instance == null)
        {
            EventTracker.instance = getInstance();
        }

        // 初始化配置信息
        instance.appContext = context;
        Message msg = Message.obtain();
        msg.what = MessageType.Message_Type_Config_Sdk.ordinal();
        String url = initUrl + "?sdkVersion=1.0&os=android&appName=" + flag + "&os_version=" + osVersion;
        msg.obj = url;
        EventTracker.instance.handler.sendMessage(msg);
    }

    private void loadConfig(String url, int retryCount)
    {
        HttpSender.send(EventTracker.appContext, url, new ResultCallback() {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    if (result == null || result.length() == 0)
                    {
                        return;
                    }

                    writeConfigCache(result);
                    parseConfig(result);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception err)
            {
                String content = readConfigCache();
                parseConfig(content);
            }
        }, false);
    }

    private void writeConfigCache(String content)
    {
        FileOutputStream out = null;
        try
        {
            out = EventTracker.appContext.openFileOutput("configMmtjUrl.txt", Context.MODE_PRIVATE);
            out.write(content.getBytes());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private String readConfigCache()
    {
        FileInputStream in = null;
        try
        {
            in = EventTracker.appContext.openFileInput("configMmtjUrl.txt");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parseConfig(String content)
    {
        try
        {
            JSONObject json = new JSONObject(content);
            instance.reportUrl = json.getString("report_url");
            instance.reportEnabled = json.getString("report").equals("on");
            instance.eventConfigs = json.optJSONArray("events");

            String version = json.getString("version");
            instance.configVersion = version;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return;
    }

    private boolean isEventPermitted(int eventCode)
    {
        if (this.eventConfigs == null || this.eventConfigs.length() == 0)
        {
            return true;
        }

        if (!instance.reportEnabled)
        {
            return false;
        }

        // 判断每种类型的事件的上报状况
        for(int i = 0; i < this.eventConfigs.length(); i++)
        {
            JSONObject eventConfig = this.eventConfigs.optJSONObject(i);
            try
            {
                String id = eventConfig.getString("event_id");
                if ((id == null) || (id.length() <= 0))
                {
                    continue;
                }

                if (id.equals(String.valueOf(eventCode)))
                {
                    String name = instance.getEventName(eventCode);
                    if (name.equals(instance.getEventName(eventCode)))
                    {
                        Log.e("mmtj", name);
                        String isPermitted = eventConfig.getString("isPermit");
                        return Boolean.parseBoolean(isPermitted);
                    }

                    return false;
                }

                continue;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // 默认上报
        return true;
    }

    private boolean isEventRealReport(int eventType)
    {
        if (this.eventConfigs == null || this.eventConfigs.length() == 0)
        {
            return true;
        }

        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            Log.d("mmtj","SD card is not avaiable/writeable");
            return true;
        }

        for (int i = 0; i < this.eventConfigs.length(); i++)
        {
            JSONObject eventConfig = this.eventConfigs.optJSONObject(i);

            try
            {
                String id = eventConfig.getString("event_id");
                if (id.length() <= 0)
                {
                    continue;
                }

                if (id.equals(String.valueOf(eventType)))
                {
                    String name = instance.getEventName(eventType);
                    if (name.equals(instance.getEventName(eventType)))
                    {
                        Log.e("mmtj", name);
                        String isReal = eventConfig.getString("isReal");
                        return Boolean.parseBoolean(isReal);
                    }

                    return false;
                }

                continue;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // 默认实时上报
        return true;
    }
}
