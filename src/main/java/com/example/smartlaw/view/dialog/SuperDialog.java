/*
 * A general dialog set up by chaining calls: init creates it, setLayoutId stores the layout that
 * intLayoutId returns, and setConvertListener supplies the code that binds its views through a
 * ViewHolder.
 */
package com.example.smartlaw.view.dialog;

public class SuperDialog extends BaseSuperDialog {
    private ViewConvertListener convertListener;

    public static SuperDialog init() {
        return new SuperDialog();
    }

    public SuperDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public SuperDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public void convertView(ViewHolder holder, BaseSuperDialog dialog) {
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }

    @Override
    public int intLayoutId() {
        return layoutId;
    }
}
