// Stand-in for belka.us.androidtoggleswitch.widgets.ToggleSwitch (AndroidToggleSwitch library):
// the two-toggle switch the layouts name; all behaviour is in BaseToggleSwitch.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context) {
        super(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
