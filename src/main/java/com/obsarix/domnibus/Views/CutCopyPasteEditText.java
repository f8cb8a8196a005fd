/*
 * EditText that reports cut, copy and paste actions from its text context menu to one optional
 * listener, which each setter call replaces. The platform performs each action first, then the
 * matching callback runs.
 */
package com.obsarix.domnibus.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CutCopyPasteEditText extends EditText {
    private CutCopyPasteListener listener;

    public interface CutCopyPasteListener {
        void onCut();

        void onCopy();

        void onPaste();
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These three methods only notify: they change neither text nor clipboard, and do nothing
     * while no listener is set.
     */
    public void copy() {
        if (listener != null) {
            listener.onCopy();
        }
    }

    public void cut() {
        if (listener != null) {
            listener.onCut();
        }
    }

    public void paste() {
        if (listener != null) {
            listener.onPaste();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // With super called first, text and clipboard already reflect the action when a callback
        // runs; its result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                cut();
                break;
            case android.R.id.copy:
                copy();
                break;
            case android.R.id.paste:
                paste();
                break;
        }
        return consumed;
    }

    public void setOnCutCopyPasteListener(CutCopyPasteListener listener) {
        this.listener = listener;
    }
}
