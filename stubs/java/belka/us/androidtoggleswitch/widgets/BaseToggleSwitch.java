// Stand-in for belka.us.androidtoggleswitch.widgets.BaseToggleSwitch (AndroidToggleSwitch library):
// a row of toggles, one checked at a time, with a listener told the new position.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * View tree: this, then one horizontal LinearLayout (child 0) holding one LinearLayout per toggle,
 * each with its label TextView at index 0.
 */
public class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private final LinearLayout row;
    private final List<LinearLayout> toggles = new ArrayList<>();
    private int checkedPosition = -1;
    private int activeBgColor = Color.DKGRAY;
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context) {
        this(context, null);
    }

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        String left = null;
        String right = null;
        // The labels come from app:textToggleLeft / app:textToggleRight (res/values/attrs.xml).
        int leftAttr = context.getResources().getIdentifier("textToggleLeft", "attr", context.getPackageName());
        int rightAttr = context.getResources().getIdentifier("textToggleRight", "attr", context.getPackageName());
        // Only these two labels are read from the layout, and exactly two toggles are always
        // built. The library also applies styling attributes such as its active and inactive
        // colours, which this stub ignores, so colours stay fixed until setActiveBgColor is
        // called.
        if (attrs != null && leftAttr != 0 && rightAttr != 0) {
            int[] ids = {leftAttr, rightAttr};
            Arrays.sort(ids);
            TypedArray a = context.obtainStyledAttributes(attrs, ids);
            left = a.getString(Arrays.binarySearch(ids, leftAttr));
            right = a.getString(Arrays.binarySearch(ids, rightAttr));
            a.recycle();
        }
        addToggle(left);
        addToggle(right);
        setCheckedTogglePosition(0);
    }

    private void addToggle(String label) {
        final LinearLayout toggle = new LinearLayout(getContext());
        toggle.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        toggle.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(label);
        toggle.addView(text);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = toggles.indexOf(toggle);
                if (position != checkedPosition) {
                    setCheckedTogglePosition(position);
                    if (listener != null) {
                        listener.onToggleSwitchChangeListener(position, true);
                    }
                }
            }
        });
        toggles.add(toggle);
        row.addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    /** Checks the toggle at the position without calling the listener. */
    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        for (int i = 0; i < toggles.size(); i++) {
            boolean checked = i == position;
            toggles.get(i).setBackgroundColor(checked ? activeBgColor : Color.LTGRAY);
            ((TextView) toggles.get(i).getChildAt(0)).setTextColor(checked ? Color.WHITE : Color.DKGRAY);
        }
    }

    public void setActiveBgColor(int color) {
        activeBgColor = color;
        setCheckedTogglePosition(checkedPosition);
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }
}
