/*
 * Form helpers for Android text views. They highlight a substring, wire a clear button to an
 * input, and validate text by length, regex or any condition, setting an inline error and focusing
 * the field on failure. They also prefix relative URLs with a server address and parse numbers
 * with 0 as the fallback.
 */
package com.renveza.shherp.util;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

public class FormUtils {
    /**
     * 快捷创建具有高亮效果的 String
     *
     * @param highlightColor 高亮颜色
     * @param srcString      要处理的字符串
     * @param highlight      需要高亮的部分
     */
    public static SpannableStringBuilder buildHighlightText(int highlightColor, String srcString, String highlight) {
        SpannableStringBuilder result;
        // If either string is null or empty the result is empty, so even a non-empty source is
        // dropped when highlight is empty.
        if (srcString == null || highlight == null || "".equals(srcString) || "".equals(highlight))
            result = new SpannableStringBuilder("");
        else {
            result = new SpannableStringBuilder(srcString);
            // Only the first occurrence is colored: "abcabc" with "bc" colors indices 1 to 3.
            // EXCLUSIVE_INCLUSIVE extends the color to text typed at the span's end.
            int index = srcString.indexOf(highlight);
            if (index != -1) {
                result.setSpan(new ForegroundColorSpan(highlightColor), index, index + highlight.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return result;
    }

    public static String nullToEmpty(String str) {
        if (str == null)
            return "";
        else
            return str;
    }

    public static void bindClearButton(final EditText searchKey, final View clear) {
        if (searchKey != null && clear != null) {
            searchKey.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Visibility changes only after an edit, so the button's initial state is left
                    // to the layout.
                    if (editable.length() > 0)
                        clear.setVisibility(View.VISIBLE);
                    else
                        clear.setVisibility(View.GONE);
                }
            });
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing fires afterTextChanged with length 0, which hides the button.
                    searchKey.setText("");
                }
            });
        }
    }

    public static boolean checkLength(TextView editText, int length, String errorMsg) {
        // The text is trimmed before the check, so "  ab " has length 2; no drawable is passed.
        return checkMinLength(editText, editText.getText().toString().trim(), length, null, errorMsg);
    }

    public static boolean checkPhone(TextView editText, Drawable drawable, String errorMsg) {
        // The pattern needs exactly 11 digits starting with 13, 14, 15, 17 or 18, so a number
        // starting with 16 or 19 fails.
        return FormUtils.checkPattern(editText, "^((13)|(14)|(15)|(17)|(18))\\d{9}$", drawable, ValueUtils.isBlank(errorMsg) ? "手机号格式错误" : errorMsg);
    }

    public static boolean checkMinLength(TextView editText, String val, int length, Drawable drawable, String errorMsg) {
        // The check uses the passed val, not the view's text. On failure the error is shown on the
        // view and the view takes focus.
        if (val.length() < length) {
            if (ValueUtils.isBlank(errorMsg))
                errorMsg = "格式错误";
            if (drawable == null)
                editText.setError(errorMsg);
            else
                editText.setError(errorMsg, drawable);
            editText.requestFocus();
            return false;
        }

        return true;
    }

    public static boolean checkPattern(TextView editText, String regexStr, Drawable drawable, String errorMsg) {
        String val = editText.getText().toString().trim();
        // Pattern.matches requires the whole trimmed text to match, not just part of it.
        boolean isMatch = Pattern.matches(regexStr, val);
        return checkCondition(editText, isMatch, drawable, errorMsg);
    }

    public static boolean checkCondition(TextView editText, boolean condition, Drawable drawable, String errorMsg) {
        if (!condition) {
            if (ValueUtils.isBlank(errorMsg))
                errorMsg = "格式错误";
            if (drawable == null)
                editText.setError(errorMsg);
            else
                editText.setError(errorMsg, drawable);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    public static String withHttpPrefix(String url) {
        // Any URL containing "http" anywhere is returned unchanged, and null gives "". "img/a.png"
        // becomes HttpHelper.address applied to the server base joined with it.
        String fullUrl = "";
        if (url == null)
            fullUrl = "";
        else if (!url.contains("http"))
            fullUrl = HttpHelper.address("https://www.server.example/h/" + url);
        else
            fullUrl = url;
        return fullUrl;
    }

    //add server path
    public static String withServerUrl(String url){
        // Unlike withHttpPrefix, paths containing "files" are also returned unchanged.
        String fullUrl="";
        if(url==null)
            fullUrl="";
        else if(url.contains("files")||url.contains("http"))
            fullUrl=url;
        else
            fullUrl=HttpHelper.address("https://www.server.example/h/"+url);
        return fullUrl;
    }

    public static int parseIntSafe(String value) {
        // Null, empty or unparsable input all return 0, so 0 cannot tell a failure from a real
        // zero; "12.5" also gives 0 here.
        int result = 0;
        if (value == null || "".equals(value))
            return result;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return result;
    }

    public static double parseDoubleSafe(String value) {
        // "12.5" gives 12.5, while null, empty or bad input gives 0.
        double result = 0;
        if (value == null || "".equals(value))
            return result;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return result;
    }
}
