package cn.jpush.android.api;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the JPush SDK's JPushMessage (not served by any registry): the result of one alias,
 * tag or mobile-number call, as {@link JPushInterface} answers it and the app's
 * {@link cn.jpush.android.service.JPushMessageReceiver} receives it.
 */
public class JPushMessage {

    public static final int OP_ALIAS = 1;
    public static final int OP_TAGS = 2;
    public static final int OP_CHECK_TAG = 3;
    public static final int OP_MOBILE = 4;

    private static final String EXTRA_OP = "op";
    private static final String EXTRA_SEQUENCE = "sequence";
    private static final String EXTRA_ERROR_CODE = "error_code";
    private static final String EXTRA_ALIAS = "alias";
    private static final String EXTRA_TAGS = "tags";
    private static final String EXTRA_MOBILE = "mobile_number";

    private final int op;
    private final int sequence;
    private final int errorCode;
    private final String alias;
    private final Set<String> tags;
    private final String mobileNumber;

    JPushMessage(int op, int sequence, int errorCode, String alias, Set<String> tags, String mobileNumber) {
        this.op = op;
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags;
        this.mobileNumber = mobileNumber;
    }

    /** Which operation this answers: {@link #OP_ALIAS}, {@link #OP_TAGS} ...; 0 if the intent holds none. */
    public static int opOf(Intent intent) {
        return intent.getIntExtra(EXTRA_OP, 0);
    }

    public static JPushMessage readFrom(Intent intent) {
        List<String> tags = intent.getStringArrayListExtra(EXTRA_TAGS);
        return new JPushMessage(opOf(intent), intent.getIntExtra(EXTRA_SEQUENCE, 0),
                intent.getIntExtra(EXTRA_ERROR_CODE, 0), intent.getStringExtra(EXTRA_ALIAS),
                tags == null ? null : new LinkedHashSet<>(tags), intent.getStringExtra(EXTRA_MOBILE));
    }

    void writeTo(Intent intent) {
        intent.putExtra(EXTRA_OP, op);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_ALIAS, alias);
        if (tags != null) {
            intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags));
        }
        intent.putExtra(EXTRA_MOBILE, mobileNumber);
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias=" + alias
                + ", tags=" + tags + ", mobileNumber=" + mobileNumber + "}";
    }
}
