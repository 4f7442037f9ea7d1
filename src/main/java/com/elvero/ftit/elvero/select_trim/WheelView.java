/*
 * A plain View with no drawing or behaviour of its own.
 */
package com.elvero.ftit.elvero.select_trim;

import android.content.Context;
import android.view.View;

public class WheelView extends View {
    public WheelView(Context context) {
        super(context);
    }
}
