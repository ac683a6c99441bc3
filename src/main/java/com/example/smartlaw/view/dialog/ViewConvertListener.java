/*
 * Serializable callback with the same convertView signature BaseSuperDialog declares, for binding
 * dialog views.
 */
package com.example.smartlaw.view.dialog;

import java.io.Serializable;

public interface ViewConvertListener extends Serializable {
    void convertView(ViewHolder holder, BaseSuperDialog dialog);
}
