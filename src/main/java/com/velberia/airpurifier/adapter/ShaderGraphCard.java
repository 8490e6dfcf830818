/*
 * Card holding a ShaderGraphView: through refreshGraph the host clears the graph's history,
 * through hasGraphData it asks whether any history exists, and a tap on the card itself is
 * reported with event code 11.
 */
package com.velberia.airpurifier.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.galbemex.R;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.view.custom.ShaderGraphView;

class ShaderGraphCard extends BaseCard implements OnClickListener {

    final DeviceCardAdapter adapter;

   ShaderGraphView shaderGraph;

   public ShaderGraphCard(DeviceCardAdapter adapter, int res,
                          int order) {
      super(adapter, res, order);
      this.adapter = adapter;
      view.setOnClickListener(this);
      // disable sound effect and haptic feedback for click
        this.view.setSoundEffectsEnabled(false);
        this.view.setHapticFeedbackEnabled(false);

        shaderGraph = (ShaderGraphView) DeviceCardAdapter.findCardView(this, R.id.sgv_graph);
   }

    /**
     * Does nothing when no graph view was found.
     */
    public void refreshGraph() {
        if (shaderGraph != null) {
            shaderGraph.clearHistory();
        }
    }

    /**
     * Returns false when no graph view was found.
     */
    public boolean hasGraphData() {
        return shaderGraph != null ? shaderGraph.hasStatusHistory() : false;
    }

    public int getType() {
      return 1;
   }

   public int priority() {
      return 1;
   }

    public void onClick(View clicked) {
        // Only clicks on the card's root view are reported.
        if(this.view == clicked) {
            LbapReporter.reportCardsClick(getType(), priority(), 11, this.adapter.currentPm25, this.adapter.weatherPm25, this.adapter.pm25Level, adapter.getDeviceId());
        }
    }
}
