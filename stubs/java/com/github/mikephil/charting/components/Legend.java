// Stand-in for MPAndroidChart's Legend (not served by any registry): only its switch; nothing is drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
