package app.analytics;

public interface ResultCallback
{
    void onSuccess(String response);
    void onError(Exception error);
}
