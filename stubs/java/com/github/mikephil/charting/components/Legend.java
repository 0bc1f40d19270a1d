// Stand-in for MPAndroidChart's Legend (not served by any registry): only its switch; the stand-in charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
