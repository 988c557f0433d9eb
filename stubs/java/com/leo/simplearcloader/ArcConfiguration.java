// Stand-in for SimpleArcLoader's ArcConfiguration: the colours and the text of a SimpleArcDialog.
package com.leo.simplearcloader;

import android.content.Context;
import android.graphics.Color;

public class ArcConfiguration {

    int[] colors = {Color.DKGRAY};
    String text = "";

    public ArcConfiguration(Context context) {
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setText(String text) {
        this.text = text;
    }
}
