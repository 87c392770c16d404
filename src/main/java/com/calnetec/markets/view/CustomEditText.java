/*
 * A labelled text field built from an inflated layout holding a title, an EditText and a delete
 * button, wrapped in a LinearLayout so callers work through its own methods. The inner EditText
 * reports focus to this view, which shows or hides the delete button and then forwards the event
 * to any listener set through setOnFocusChangeListener. A text watcher toggles the button as text
 * changes, and setMaxLength adds a further watcher that cuts over-long text back to the limit. The
 * title and delete button start hidden, and setTitle reveals the title.
 */
package com.calnetec.markets.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetec.markets.R;

public class CustomEditText extends LinearLayout implements View.OnFocusChangeListener{

    //三种类型的输入模式
    public static final int INPUT_TEXT = 1; //文本输入模式
    public static final int INPUT_PASSWORD = 2; //密码输入 模式
    public static final int INPUT_NUMBER = 3; //数字输入 模式

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * Setting any title, even an empty one, makes the title row visible; nothing in this class
     * hides it again.
     */
    public void setTitle(String title) {
        this.title = title;
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
    }

    private EditText editText;
    private ImageButton delBtn;
    private TextView  tvTitle;
    /**
     * Whether the delete button may appear; true from construction and changed only by
     * setDeleteEnable.
     */
    private boolean showDel;
    //监听器对象
    private OnFocusChangeListener l;
    /**
     * Character limit read by MaxLengthWatcher; stays 0 until setMaxLength is given a positive
     * value.
     */
    private int length;
    private Context mContext;
    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setGravity(Gravity.CENTER);
        // Inflated with no parent, then added with match-parent params so the inner layout fills
        // this view; the findViewById calls below search that added subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_edittext_layout,null);
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view,layoutParams);
        delBtn = (ImageButton) findViewById(R.id.ib_del);
        editText = (EditText) findViewById(R.id.ev_input);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        //初始化的时候先设置颜色，
        editText.setTextColor(getResources().getColor(R.color.gray_b8b8b8));
        tvTitle.setVisibility(GONE);
        delBtn.setVisibility(GONE);
        showDel = true;
        initListener();
    }

    public void setDelPading(int left,int top,int right,int bottom){
        delBtn.setPadding(left,top,right,bottom);
    }
    /**
     * Values of zero or less are ignored; each accepted call adds another watcher, and all of them
     * read the latest value of length.
     */
    public void setMaxLength(int l){
        if(l>0){
            length = l;
            editText.addTextChangedListener(new MaxLengthWatcher());
        }
    }

    /**
     * Only affects later decisions to show the button; a delete button already visible stays until
     * something hides it.
     */
    public void setDeleteEnable(boolean f) {
        showDel = f;
    }

    /**
     * Stores the listener instead of registering it, because the inner EditText owns the real
     * focus events; onFocusChange forwards them here.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        this.l = l;
    }

    /**
     * 设置输入模式
     * @param type
     */
    public  void setInputType(int type){
        // Any value other than the three constants leaves the current input type unchanged.
        switch (type){
            case INPUT_TEXT:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case INPUT_PASSWORD:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case INPUT_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                break;
        }

    }
    public void setHint(String str){
        // A null or empty hint leaves the existing hint in place.
        if (!TextUtils.isEmpty(str)){
            editText.setHint(str);
        }
    }
    /**
     * 隐藏删除按钮
     */
    public void hideDeleteBtn(){
        delBtn.setVisibility(View.GONE);
    }
    public void showDeleteBtn(){
        delBtn.setVisibility(View.VISIBLE);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence c) {
        // Setting text runs the text watcher, which can show the delete button; hiding it
        // afterwards makes programmatic text start without the button.
        editText.setText(c);
        hideDeleteBtn();
    }
    public void setEditEnable(boolean enable) {
        editText.setEnabled(enable);
        // The button is hidden even when enable is true; it returns on the next qualifying focus
        // or text change.
        delBtn.setVisibility(GONE);
    }

    public void setSelection(int i) {
        editText.setSelection(i);
    }

    @Override
    public void setFocusable(boolean f) {
        // Forwards focusability to the inner EditText, where focus and typing actually happen.
        editText.setFocusable(f);
    }

    /**
     * 默认焦点监听处理
     *
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus always hides the button; gaining it shows the button only when there is
        // text, deletion is allowed and this container, not the inner EditText, is enabled.
        if (!hasFocus) {
            delBtn.setVisibility(View.GONE);
        } else {
            if (getText().length() > 0 && showDel && isEnabled()) {
                delBtn.setVisibility(View.VISIBLE);
            } else {
                delBtn.setVisibility(View.GONE);
            }
        }
        // The outside listener runs after the button state is updated, and receives the inner
        // EditText as v.
        if (l != null) {
            l.onFocusChange(v, hasFocus);
        }
    }

    private void initListener() {
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // Clearing the text fires onTextChanged with start 0 and count 0, which hides the
              // button.
              editText.setText("");
            }
        });
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit at position 0 that inserts nothing, such as clearing all text or
                // deleting only the first character, hides the button; any other edit shows it
                // when showDel is set, whatever the focus.
                if (start == 0 && count == 0) {
                    delBtn.setVisibility(View.GONE);
                } else {
                    if (showDel) {
                        delBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public EditText getEditText() {
        return editText;
    }
    /**
     * Enforces the limit in length after each change by truncating the text rather than blocking
     * input.
     */
    private class  MaxLengthWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = editText.getText();
            int len = editable.length();

            // Example: with limit 5, a paste gives "abcdefg" with the cursor at 7; the text
            // becomes "abcde" and the cursor is clamped to 5.
            if(len > length)
            {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0,length);
                // setText runs every watcher again on the shortened text; since it is now exactly
                // length long, this branch does not repeat.
                editText.setText(newStr);
                editable = editText.getText();
                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if(selEndIndex > newLen)
                {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }
        }

    }
}
