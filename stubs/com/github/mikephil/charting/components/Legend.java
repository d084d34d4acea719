// Stand-in for MPAndroidChart 2.1.x Legend (the stand-in charts draw no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
