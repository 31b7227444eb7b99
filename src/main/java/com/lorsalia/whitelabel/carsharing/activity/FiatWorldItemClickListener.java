/*
 * Grid item handler: the tapped position indexes the models list held by the second
 * FiatWorldActivity reference, and that entry travels as the "modello" extra to
 * FiatWorldDetailActivity, which is started from the first reference.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the detail screen of the model tapped in the grid.
 */
class FiatWorldItemClickListener implements AdapterView.OnItemClickListener {
    final FiatWorldActivity activity;
    final FiatWorldActivity models;

    FiatWorldItemClickListener(FiatWorldActivity activity, FiatWorldActivity models) {
        this.activity = activity;
        this.models = models;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, FiatWorldDetailActivity.class);
        // position must be a valid index into models.models, and the grid must list the same
        // entries in the same order, or a different model opens.
        intent.putExtra("modello", models.models.get(position));
        activity.startActivity(intent);
    }
}
