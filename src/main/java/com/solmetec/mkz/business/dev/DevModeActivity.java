/*
 * Lets a developer view and change the API host kept by DevSettings. onCreate fills the text field
 * from the stored host or a fixed default, the button offers preset hosts in a list dialog, and
 * onBackPressed writes whatever the field holds back to preferences.
 */
package com.solmetec.mkz.business.dev;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.common.utils.DialogToastUtils;

public class DevModeActivity extends BaseToolBarActivity implements View.OnClickListener {
    private EditText hostEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_dev_mode);
        setContentView(R.layout.mkz_activity_dev_mode);
        hostEdit = (EditText) findViewById(R.id.host_edit);
        // An empty stored host means none was saved, so the field falls back to the default.
        String host = DevSettings.getDevHost(this);
        String defaultHost = "https://api.secondary.example/";
        if (TextUtils.isEmpty(host)) {
            host = defaultHost;
        }
        hostEdit.setText(host);
        findViewById(R.id.host_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.host_btn) {
            final String[] hosts = {"https://api.primary.example/", "https://api.secondary.example/"};
            DialogToastUtils.showListDialog(this, hosts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Picking an entry only fills the field; it is persisted later, in
                    // onBackPressed.
                    hostEdit.setText(hosts[which]);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The field is saved before the default back handling runs. Nothing else in this activity
        // writes the host, so edits are kept only when leaving with Back.
        DevSettings.setDevHost(this, hostEdit.getText().toString());
        super.onBackPressed();
    }
}
