// Stand-in for the XListView pull-to-refresh list view of an outside library (not available here).
// The app only declares a field of this type, so a plain ListView is enough.
package com.css.vshidai.view;

import android.content.Context;
import android.widget.ListView;

public class XListView extends ListView {

	/**
	 * No (Context, AttributeSet) constructor, so layout XML cannot inflate this stub.
	 */
	public XListView(Context context) {
		super(context);
	}
}
