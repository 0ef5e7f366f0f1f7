/*
 * Shows a feedback form with a title field and a content field, and takes its heading and category
 * from the launching intent. onCreate inflates the layout, reads the extras, then binds the views.
 * This order is needed because initViews writes the title into the heading. Text watchers mirror
 * each field into titleText and contentText. commit validates those copies, submits them through
 * ULAccountTask, and finishes with result code 1000 and commit=true.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ResourceIds;
import cn.norrovia.utils.ResourceStrings;
import cn.norrovia.utils.ULTool;

public class ULFeedbackActivity extends Activity {
    /**
     * type and title are overwritten in loadIntentExtras, so they become null if the launcher
     * omits those extras.
     */
    public String type = "";
    public String title = "";
    /**
     * These are kept in step with the edit fields by the watchers in initViews, and they stay
     * empty until the user types.
     */
    public String titleText = "";
    public String contentText = "";
    public ImageView quitButton;
    public TextView titleView;
    public EditText titleEdit;
    public EditText contentEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.getLayoutId(this, "ul_activity_feedback"));
        loadIntentExtras();
        initViews();
    }

    /**
     * Opens the form for a result: after a commit the opener's onActivityResult gets result code
     * 1000 with commit=true.
     */
    public static void open(Activity activity, String title, String type, int requestCode) {
        Intent intent = new Intent(activity, ULFeedbackActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public final void loadIntentExtras() {
        this.title = this.getIntent().getStringExtra("title");
        this.type = this.getIntent().getStringExtra("type");
    }

    /**
     * Only finishes and sets no result, so the opener receives the default cancelled code rather
     * than 1000.
     */
    public void close(View view) {
        finish();
    }

    public void commit(View view) {
        // The case where both are empty is checked first so the user gets one combined prompt
        // instead of just the title prompt. Whitespace-only text counts as filled because isEmpty
        // checks only the length.
        if (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(contentText)) {
            ULTool.showToast(this, ResourceStrings
                    .getString(this, "ul_please_input_title_and_content", "请输入标题和内容"));
            return;
        }
        if (TextUtils.isEmpty(titleText)) {
            ULTool.showToast(this, ResourceStrings
                    .getString(this, "ul_please_input_title", "请输入标题"));
            return;
        }
        if (TextUtils.isEmpty(contentText)) {
            ULTool.showToast(this, ResourceStrings
                    .getString(this, "ul_please_input_content", "请输入内容"));
            return;
        }
        // The success toast and result are issued right after this call, without any value
        // returned from it.
        ULAccountTask.submitFeedback(this.type, titleText, contentText);
        ULTool.showToast(this, ResourceStrings
                .getString(this, "ul_commit_successfully", "提交成功"));
        Intent resultIntent = new Intent();
        resultIntent.putExtra("commit", true);
        this.setResult(1000, resultIntent);
        finish();
    }

    public final void initViews() {
        quitButton = findViewById(ResourceIds.getId(this, "ul_feedback_btn_quit"));
        titleView = findViewById(ResourceIds.getId(this, "ul_feedback_title"));
        titleView.setText(this.title);
        titleEdit = findViewById(ResourceIds.getId(this, "ul_feedback_edit_title"));
        contentEdit = findViewById(ResourceIds.getId(this, "ul_feedback_edit_content"));
        // Tapping the quit icon finishes the activity the same way close does, with no result set.
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ULFeedbackActivity.this.finish();
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on every edit, including clearing the field, so an
                // emptied field resets titleText to empty.
                titleText = s.toString();
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This mirrors the content field the same way, so commit validates exactly what is
                // currently shown.
                contentText = s.toString();
            }
        });
    }
}
