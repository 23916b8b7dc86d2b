package com.solmetec.mkz.emtion;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.douluo.mkz.R;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.FaceUtils;

import java.util.List;

/**
 * The face picker under a comment box: a bar (face button, text box, send button) and a grid of
 * the site's faces that the face button opens. A picked face goes into the bar's text as its key.
 * Arguments: "bind_to_edittext" (the bar's text is reported to the host through
 * {@link EmotionListener#onInputTextChanged}), "hide bar's editText and btn" (the bar shows only
 * the face button, and a picked face goes into the host's text box that has the focus).
 */
public class EmotionFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_BIND_TO_EDIT_TEXT = "bind_to_edittext";
    private static final String ARG_HIDE_BAR_EDIT = "hide bar's editText and btn";

    private EmotionListener listener;
    private View contentView;
    private EditText editText;
    private GridView faceGrid;
    private boolean bindToEditText;

    public static <T extends Fragment> T newInstance(Class<T> type, Bundle args) {
        try {
            T fragment = type.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The view above the panel; the soft keyboard is closed through it when the faces open.
     */
    public void bindToContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setEmotionListener(EmotionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_fragment_emotion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        bindToEditText = args.getBoolean(ARG_BIND_TO_EDIT_TEXT, false);
        editText = (EditText) view.findViewById(R.id.emotion_edit);
        View sendButton = view.findViewById(R.id.emotion_send);
        if (args.getBoolean(ARG_HIDE_BAR_EDIT, false)) {
            editText.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
        view.findViewById(R.id.emotion_face).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a guest may not write: the host sends them to log in
                if (event.getAction() == MotionEvent.ACTION_DOWN && UserAccountManager.getInstance().isUidEmpty()) {
                    if (listener != null) {
                        listener.onNeedLogin();
                    }
                    return true;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && listener != null && editText.getHint() != null) {
                    listener.onInputHintChanged(editText.getHint().toString());
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (bindToEditText && listener != null) {
                    listener.onInputTextChanged(s.toString());
                }
            }
        });
        faceGrid = (GridView) view.findViewById(R.id.emotion_grid);
        final FaceAdapter adapter = new FaceAdapter(getContext(), FaceUtils.getFaces());
        faceGrid.setAdapter(adapter);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertFace(adapter.getItem(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.emotion_face) {
            if (faceGrid.getVisibility() == View.VISIBLE) {
                faceGrid.setVisibility(View.GONE);
            } else {
                hideKeyboard();
                faceGrid.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.emotion_send) {
            if (listener != null) {
                listener.onSend();
            }
            faceGrid.setVisibility(View.GONE);
            editText.setText("");
        }
    }

    /**
     * Writes the face's key at the cursor of the bar's text, or of the host's focused text box
     * while the bar's is hidden.
     */
    private void insertFace(FaceUtils.Face face) {
        if (UserAccountManager.getInstance().isUidEmpty()) {
            if (listener != null) {
                listener.onNeedLogin();
            }
            return;
        }
        View focus = getView().getRootView().findFocus();
        EditText editText = this.editText.getVisibility() == View.GONE && focus instanceof EditText
                ? (EditText) focus : this.editText;
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), FaceUtils.getFaceKey(face));
    }

    private void hideKeyboard() {
        View view = contentView != null ? contentView : getView();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public interface EmotionListener {
        void onInputTextChanged(String str);

        void onInputHintChanged(String str);

        void onSend();

        void onNeedLogin();
    }

    private static class FaceAdapter extends BaseAdapter {
        private final Context context;
        private final List<FaceUtils.Face> faces;

        FaceAdapter(Context context, List<FaceUtils.Face> faces) {
            this.context = context;
            this.faces = faces;
        }

        @Override
        public int getCount() {
            return faces.size();
        }

        @Override
        public FaceUtils.Face getItem(int position) {
            return faces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                int size = DeviceUtils.dp2px(context, 40);
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            FaceUtils.Face face = getItem(position);
            imageView.setContentDescription(face.getTitle());
            if (!TextUtils.isEmpty(face.getImage())) {
                ImageLoader2.loadImage(context, ImageLoader2.buildImageUrl(face.getImage(), "!face-100"), imageView);
            }
            return imageView;
        }
    }
}
